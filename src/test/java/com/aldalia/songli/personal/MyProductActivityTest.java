/*
 * Opens the promoted-product list from the 我的 tab, checks the names and prices its rows show, then
 * taps one product and follows it to the QR-code screen. The reflective helper digs the image
 * address out of the drawee's Fresco controller. The test can then check which file the QR screen
 * handed to the image pipeline.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Promoted products from the 我的 tab, and a product's channel QR code shown from the path the stand-in makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyProductActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The address of the image the drawee was given to show, or null. */
    private static String shownImage(SimpleDraweeView view) throws Exception {
        // Before a pipeline controller is set, and for any other kind of controller, the helper
        // gives null.
        if (!(view.getController() instanceof PipelineDraweeController)) {
            return null;
        }
        // The private supplier field is read by name, and a controller class without it makes
        // getDeclaredField throw NoSuchFieldException rather than return null.
        Field supplier = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        supplier.setAccessible(true);
        Object source = supplier.get(view.getController());
        // The supplier's class is not known here, so every declared field is scanned and the first
        // one holding an ImageRequest gives the answer; if none does, null falls through to the
        // end.
        for (Field field : source.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(source) instanceof ImageRequest) {
                return ((ImageRequest) field.get(source)).getSourceUri().toString();
            }
        }
        return null;
    }

    @Test
    public void promotedProductsOpenTheirQrCode() throws Exception {
        Activity products = GiftPresentActivityTest.fromPersonalTab(R.id.personal_qrcode_title);
        assertTrue(products instanceof MyProductActivity);
        ListView list = ((PullToRefreshListView) products.findViewById(R.id.product_list)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));
        assertEquals("[陶瓷马克杯, 12.50, 纯银项链, 86.00]", AppHost.texts(list).toString());

        // Item positions count the list's pull header, as the promotion list's child count shows,
        // so position 2 is the second product.
        shadowOf(list).performItemClick(2); // 纯银项链
        Activity qr = AppHost.next();
        assertTrue(qr instanceof MyProductQRCodeActivity);
        // 509 is the id the backend data gives the tapped product, carried in the productId extra.
        assertEquals(509, qr.getIntent().getIntExtra("productId", 0));
        SimpleDraweeView image = (SimpleDraweeView) qr.findViewById(R.id.qrcode_image);
        String shown = AppHost.idleUntil(() -> shownImage(image));
        // The pattern fixes only the path's end, so any host and any numeric file name pass; the
        // address itself is the failure message, so a mismatch prints it.
        assertTrue(shown, shown.matches(".*/upload/qrcode/\\d+\\.png"));
    }
}
