/*
 * Robolectric test that lays out a RecyclerView with SelectableAdapter over two found-lock rows,
 * selects the second row, and checks the label, which row is marked selected and the row
 * backgrounds. It also waits for Picasso to deliver the lock icon bitmap and checks its width,
 * pumping the main looper because Picasso posts its results there.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.lock.list.item.FoundLockViewModel;
import solnora.apps.smartarmor_enterprise.R;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Registers PicassoProvider so that Picasso has a context when the adapter loads icons.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * A fixed 480 by 800 measure and layout makes the RecyclerView bind its rows, so
     * findViewHolderForAdapterPosition returns holders instead of null.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picasso loads on its own threads and posts the resized bitmap to the main looper. */
    private static int iconWidth(View row, int expected) throws InterruptedException {
        ImageView icon = row.findViewById(R.id.icon);
        // Polls up to 100 times, each time idling the main looper by 100 ms of virtual time and
        // sleeping 20 ms of real time for Picasso's threads. It returns whatever width is present,
        // so a timeout shows up in the caller's assertion, and a drawable that is not a bitmap
        // throws a ClassCastException.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void selectableAdapterMarksSelectedRow() throws Exception {
        ArrayList<FoundLockViewModel> found = new ArrayList<>();
        for (String name : new String[]{"Shed", "Gate"}) {
            FoundLockViewModel m = new FoundLockViewModel();
            m.setNickname(name);
            m.setIcon(R.drawable.smc);
            m.setBatteryColor(Color.RED);
            found.add(m);
        }
        SelectableAdapter adapter = new SelectableAdapter(activity, R.layout.lock_row, found);
        // Selection is set before the adapter is attached, so the first bind already reflects it.
        adapter.setSelectedPosition(1);
        RecyclerView rv = list(adapter);
        View shed = rv.findViewHolderForAdapterPosition(0).itemView, gate = rv.findViewHolderForAdapterPosition(1).itemView;

        assertEquals("Gate", text(gate, R.id.label));
        assertTrue(gate.isSelected());
        assertFalse(shed.isSelected());
        assertEquals(Color.LTGRAY, ((ColorDrawable) gate.findViewById(R.id.relativeView).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) shed.findViewById(R.id.relativeView).getBackground()).getColor());
        // The expected width of 100 is both the polling target and the asserted value.
        assertEquals(100, iconWidth(gate, 100));
    }
}
