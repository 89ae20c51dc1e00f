// Thin adapter: the code calls the photo zoom attacher under these short names, and each member
// here hands on to the real PhotoViewAttacher (com.github.chrisbanes.photoview:library).
package a.a.a.a;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class c {

    /** Told the photo's displayed rectangle whenever its matrix changes (a drag or a zoom). */
    public interface c_2 {
        void a(RectF displayRect);
    }

    /** Told where a tap on the photo landed, as fractions of its width and height. */
    public interface d {
        void a(View view, float x, float y);
    }

    private final PhotoViewAttacher attacher;

    public c(ImageView imageView) {
        attacher = new PhotoViewAttacher(imageView);
    }

    public void a(final c_2 listener) {
        attacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                listener.a(rect);
            }
        });
    }

    public void a(final d listener) {
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.a(view, x, y);
            }
        });
    }

    public void a(ImageView.ScaleType scaleType) {
        attacher.setScaleType(scaleType);
    }

    /** Refits the photo after the view got a new image. */
    public void f() {
        attacher.update();
    }

    /** Lets go of the view. */
    public void a() {
        attacher.cleanup();
    }
}
