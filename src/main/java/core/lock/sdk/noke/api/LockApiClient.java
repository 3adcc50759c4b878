package core.lock.sdk.noke.api;

/**
 * The Noke API client the lock screens create; the app's own server answers every request, so it
 * holds nothing.
 */
public class LockApiClient {
}
