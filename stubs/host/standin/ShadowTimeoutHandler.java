package standin;

import com.lorbeno.multipl.TimeoutHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Flash Player plug-in's native callTimeoutFunction, as a Robolectric shadow of
 * TimeoutHandler: it keeps each id and cookie it is called with.
 */
@Implements(TimeoutHandler.class)
public class ShadowTimeoutHandler {

    public static final List<int[]> calls = new ArrayList<int[]>();

    @Implementation
    protected void callTimeoutFunction(int id, int cookie) {
        calls.add(new int[] { id, cookie });
    }
}
