/*
 * Drives three separate Router instances, each fetched from getInstance under its own name and
 * given init on the test application before any routing. The first registers a callback action at
 * run time, opens it and then releases it. The other two install ModuleTest and check what
 * createRoute gives back: the target class and the extras taken from path and query.
 */
package com.bilibili.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {
    public static class SpaceActivity extends Activity {
    }

    public static class SpaceListActivity extends Activity {
    }

    /**
     * A module named "test" that answers only the activity scheme; any other scheme gets null.
     */
    static class ModuleTest extends Module {
        ModuleTest() {
            super("test", DEFAULT_VERSION, null);
        }

        @Override
        protected ClassTable tableOf(String scheme) {
            // Both patterns share the "/space/" prefix, so "list" could also match :mid; the tests
            // below check that the literal pattern wins and that a number such as 42 is read into
            // mid.
            return "activity".equals(scheme) ? new RouteTable(scheme,
                    "activity://bbq/space/:mid", SpaceActivity.class,
                    "activity://bbq/space/list", SpaceListActivity.class) : null;
        }
    }

    /** A callback action registered at run time receives the extras and query of the uri that opens it, until released. */
    @Test
    public void actionCallbackGetsTheRequestUntilReleased() {
        Application app = RuntimeEnvironment.getApplication();
        Router router = Router.getInstance("callback");
        router.init(app);
        List<Bundle> received = new ArrayList<>();
        // The callback is registered before any open, and it keeps only request.extras, so the
        // checks below see exactly what the router put there.
        router.openWithCallback("action://share/result", request -> received.add(request.extras));

        // withInt adds result=1 and the query adds from=qq and big=3000000000, which is above
        // Integer.MAX_VALUE (2147483647), so big must come back through getLong as 3000000000L.
        router.with(app).withInt("result", 1).open("action://share/result?from=qq&big=3000000000");
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getInt("result"));
        assertEquals("qq", received.get(0).getString("from"));
        assertEquals(3000000000L, received.get(0).getLong("big"));

        // After release the same uri no longer reaches the callback, so received keeps its single
        // earlier entry.
        router.release("action://share/result");
        router.with(app).open("action://share/result");
        assertEquals(1, received.size());
    }

    /** A module table resolves literal segments before a path variable, and reads the variable into the extras. */
    @Test
    public void tableRoutesLiteralsBeforeVariables() {
        Router router = Router.getInstance("table");
        router.init(RuntimeEnvironment.getApplication());
        router.installModules(new ModuleTest());

        assertSame(SpaceListActivity.class, router.createRoute("activity://bbq/space/list").getTarget());
        Route space = router.createRoute("activity://bbq/space/42?from=feed");
        assertSame(SpaceActivity.class, space.getTarget());
        assertEquals(42, space.extras.getInt("mid"));
        assertEquals("feed", space.extras.getString("from"));
        // An unmatched path still returns a Route object, whose target is null.
        assertNull(router.createRoute("activity://bbq/nowhere").getTarget());
    }

    /** A query value that holds a question mark of its own (a link in the query) leaves the path variable as the path gives it. */
    @Test
    public void pathVariableEndsAtTheFirstQuestionMark() {
        Router router = Router.getInstance("query");
        router.init(RuntimeEnvironment.getApplication());
        router.installModules(new ModuleTest());

        // The query value holds a second '?'; mid must still read 42, so the path has to end at
        // the first '?', not the last.
        Route space = router.createRoute("activity://bbq/space/42?from=https://m.example/share?id=7");
        assertSame(SpaceActivity.class, space.getTarget());
        assertEquals(42, space.extras.getInt("mid"));
    }
}
