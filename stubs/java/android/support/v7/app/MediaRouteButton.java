// Stand-in for mediarouter-v7's MediaRouteButton (not served): a plain button with the word "Cast" that holds the
// route selector.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only shows the word Cast; unlike the library's button, a click opens no route chooser dialog.
 */
public class MediaRouteButton extends TextView {
    private MediaRouteSelector selector;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }
}
