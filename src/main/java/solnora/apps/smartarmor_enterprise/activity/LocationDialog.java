/*
 * Shows one location on a map inside a title-less activity. onCreate parses the location extra,
 * stores it with setLoc and only then asks for the map, so onMapReady finds loc set. The detail
 * text comes from another extra, and a close image listener handles dismissal.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationDialog extends AppCompatActivity implements OnMapReadyCallback {

    private LatLng loc;
    private GoogleMap mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_dialog);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Expects "latitude,longitude", for example "-33.86,151.21". A missing extra, fewer than
        // two parts or a non-number throws here.
        String[] latlong = getIntent().getStringExtra("LocationStr").split(",");
        double latitude = Double.parseDouble(latlong[0]);
        double longitude = Double.parseDouble(latlong[1]);
        LatLng location = new LatLng(latitude, longitude);
        setLoc(location);
        mapFragment.getMapAsync(this);
        ImageView close = (ImageView) findViewById(R.id.close_img);
        TextView textViewDetails = (TextView) findViewById(R.id.textviewdetails);
        textViewDetails.setText(getIntent().getStringExtra("DetailsStr"));
        close.setClickable(true);
        close.setOnClickListener(new LocationDialogCloseListener(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Nothing is drawn if loc is null. Zoom is limited to 6 through 22. The bounds of one
        // point center on that point, so the first move centers at zoom 15 and the second move
        // re-centers while keeping that zoom.
        if (loc != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(loc);
            mMap.addMarker(new MarkerOptions().position(loc));
            mMap.setMinZoomPreference(6);
            mMap.setMaxZoomPreference(22);
            //show the location on google map
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 15));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
        }
    }

    public void setLoc(LatLng loc) {
        this.loc = loc;
    }
}
