package data.remote.api.model;

/** Something that holds a key. */
public interface KeyHolder {

    String getKey();
}
