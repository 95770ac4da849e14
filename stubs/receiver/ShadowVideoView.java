// Stand-in for the display's surfaces (stub, not part of the app): a VideoView is a SurfaceView, so it
// takes the same surface stand-in (in place of Robolectric's VideoView shadow).
package receiver;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class ShadowVideoView extends ShadowSurfaceView
{
}
