/*
 * Robolectric test that loads pictures through Universal-Image-Loader, Fresco and Glide on app
 * screens. It checks each shown drawable against the backend's 8x8 image, and checks a load that
 * cannot succeed through SgImageUtils' status tag. The AppHost.Backend rule gives each test its
 * own backend. AppHost.idleUntil runs the main looper until a condition holds. Plain image views
 * are checked by intrinsic width, and Fresco drawees by walking their layers in shows.
 * ShadowNativeMemoryChunk serves Fresco's native memory calls from Java byte arrays kept in one
 * static map keyed by start address.
 */
package com.aldalia.songli;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldalia.songli.activity.SplashActivity;
import com.aldalia.songli.article.ArticleActivity;
import com.aldalia.songli.server.ServiceRepairActivity;
import com.aldalia.songli.server.ServiceRepairActivityTest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Pictures that screens show through SgImageUtils (Universal-Image-Loader for plain image views, Fresco for
 * SimpleDraweeViews) and through Glide come from the stand-in's image host (an 8x8 PNG) and show; one that cannot
 * load is marked failed. Bitmaps are decoded by the host's native graphics; Fresco's native memory chunks, whose
 * library a JVM cannot load, are held by the host in Java arrays (ShadowNativeMemoryChunk).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp", shadows = ImagesTest.ShadowNativeMemoryChunk.class,
        instrumentedPackages = "com.facebook.imagepipeline.memory")
public class ImagesTest {
    /**
     * Starts the backend before each test and stops it after; its store records the uploads read
     * below.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Runs ServiceRepairActivityTest's deviceWithCamera before each test; the repair step below
     * also uses that class's takePhoto helper.
     */
    @Before
    public void setUp() throws Exception {
        ServiceRepairActivityTest.deviceWithCamera();
    }

    @Test
    public void picturesComeFromTheStandInAndShow() throws Exception {
        // Universal-Image-Loader: an article's picture in the article list
        Activity articles = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("catalogId", 1)).setup().get();
        // The pull-to-refresh wrapper holds the ListView whose rows are read.
        ListView rows = ((PullToRefreshListView) articles.findViewById(R.id.article_list)).getRefreshableView();
        // The test waits for three rows, then reads the picture of the row at index 1.
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 3));
        ImageView article = (ImageView) rows.getChildAt(1).findViewById(R.id.item_img);
        // width gives -1 while no drawable is set, so the wait goes on until the 8-px picture
        // arrives.
        assertTrue(AppHost.idleUntil(() -> width(article.getDrawable()) == 8));

        // Fresco: the photo a repair request uploads, shown from the stand-in's saved path
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity repair = Robolectric.buildActivity(ServiceRepairActivity.class).setup().get();
        ServiceRepairActivityTest.takePhoto(repair, R.id.img1);
        // The upload shows that the photo reached the backend before the test looks for it in
        // Fresco.
        assertTrue(AppHost.idleUntil(() -> !backend.store.uploads.isEmpty()));
        // Takes the first saved path the store yields and turns it into the absolute URI that
        // Fresco loads.
        Uri saved = Uri.parse(SgServiceConfig.convertPathToAbsolute(backend.store.uploads.keySet().iterator().next()));
        // The bitmap must be in Fresco's memory cache before the view's layers are inspected.
        assertTrue(AppHost.idleUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(saved)));
        ImageView slot = (ImageView) repair.findViewById(R.id.img1);
        // The drawee's top drawable is a layered hierarchy, so shows searches it rather than
        // reading a width.
        assertTrue(AppHost.idleUntil(() -> shows(slot.getDrawable())));

        // Glide: the splash advert of the newer screens
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView advert = (ImageView) splash.findViewById(R.id.img_splash);
        // Like the article picture, the splash advert counts as shown once its intrinsic width is
        // 8.
        assertTrue(AppHost.idleUntil(() -> width(advert.getDrawable()) == 8));
    }

    @Test
    public void aPictureThatCannotLoadIsMarkedFailed() throws Exception {
        // The activity only supplies a context for a new ImageView that is never attached to a
        // screen.
        ImageView picture = new ImageView(Robolectric.buildActivity(ArticleActivity.class).setup().get());
        SgImageUtils.displayImage("file:///no/such/picture.png", picture);
        // Integer.valueOf boxes the status so that it can be compared with the Object tag by
        // equals.
        assertTrue(AppHost.idleUntil(() -> Integer.valueOf(SgImageUtils.STATUS_FAILED).equals(picture.getTag(SgImageUtils.STATUS_TAG))));
    }

    /** Whether a shown layer of a drawee's drawables holds the stand-in's 8x8 picture. */
    private static boolean shows(Drawable drawable) {
        // A BitmapDrawable shows the picture only when its bitmap is 8 px wide.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getWidth() == 8;
        }
        if (drawable instanceof FadeDrawable) {
            for (int i = 0; i < ((FadeDrawable) drawable).getNumberOfLayers(); i++) {
                // Only layers the fade has switched on count as shown.
                if (((FadeDrawable) drawable).isLayerOn(i) && shows(((FadeDrawable) drawable).getDrawable(i))) {
                    return true;
                }
            }
            return false;
        }
        if (drawable instanceof ArrayDrawable) {
            for (int i = 0; i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
                // Every layer of a plain ArrayDrawable is searched.
                if (shows(((ArrayDrawable) drawable).getDrawable(i))) {
                    return true;
                }
            }
            return false;
        }
        // A wrapper is unwrapped through getCurrent. The identity check stops recursion when it
        // returns itself, and any other drawable type gives false.
        return drawable instanceof ForwardingDrawable && drawable.getCurrent() != drawable && shows(drawable.getCurrent());
    }

    private static int width(Drawable drawable) {
        // -1 marks a missing drawable, so width checks stay false until one is set.
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    /** The host's stand-in for the native memory of Fresco's NativeMemoryChunk: each chunk a Java array. */
    @Implements(NativeMemoryChunk.class)
    public static class ShadowNativeMemoryChunk {
        /**
         * Each live chunk's byte array, keyed by its start address. The map is static, so it is
         * shared by all chunks in the JVM.
         */
        private static final Map<Long, byte[]> chunks = new HashMap<>();
        /**
         * Last address handed out. It only grows, so addresses are not reused.
         */
        private static long next = 1 << 20;

        /**
         * Replaces the class's static initializer with nothing, so the JVM never runs it.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            // Example: with next at 1048576, a 100-byte chunk gets address 1048576 + 116 =
            // 1048692.
            next += size + 16;
            chunks.put(next, new byte[size]);
            return next;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            chunks.remove(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
            // The offset into the chunk is the address minus the chunk's start; address 1048702 in
            // the chunk at 1048692 reads from index 10.
            System.arraycopy(chunk(from), (int) (from - base(from)), to, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
            System.arraycopy(from, offset, chunk(to), (int) (to - base(to)), count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            // Source and target may sit in different chunks; each is resolved from its own
            // address.
            System.arraycopy(chunk(from), (int) (from - base(from)), chunk(to), (int) (to - base(to)), count);
        }

        @Implementation
        protected static byte nativeReadByte(long from) {
            return chunk(from)[(int) (from - base(from))];
        }

        /** The start of the chunk an address (start plus offset) falls in. */
        private static synchronized long base(long address) {
            long best = -1;
            for (Map.Entry<Long, byte[]> chunk : chunks.entrySet()) {
                // The end is inclusive, so an address one past the last byte still maps to that
                // chunk. When several chunks match, the highest start wins; with no match the
                // result is -1.
                if (chunk.getKey() <= address && address <= chunk.getKey() + chunk.getValue().length && chunk.getKey() > best) {
                    best = chunk.getKey();
                }
            }
            return best;
        }

        private static synchronized byte[] chunk(long address) {
            // An address that falls in no chunk gives -1 and so a null array.
            return chunks.get(base(address));
        }
    }
}
