/*
 * Builds the home screen once and idles its main looper until the carousel and news adapters exist
 * or 30 seconds pass. It then writes three titled sections to standard output: carousel page
 * titles, news titles and clickable tiles.
 */
package cn.com.quarelor.chinadata_qd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.model.ColumnObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not part of the test suite: Robolectric hosts PortalNtApplication and MainActivity
 * against the running portal server, and this prints what the home screen shows. Run it with
 * mvn test -Dtest=Launch -Dportal.server=http://localhost:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ListView news = (ListView) activity.findViewById(R.id.newsList);
		// The loop ends when both adapters are set or the 30 seconds are gone. Idling delivers
		// results posted to the main looper, and the 20 ms sleep gives background loads time
		// between rounds.
		long deadline = System.currentTimeMillis() + 30000;
		while ((pager.getAdapter() == null || news.getAdapter() == null) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		StringBuilder out = new StringBuilder("\n== carousel ==\n");
		PagerAdapter pages = pager.getAdapter();
		// Each page is instantiated into a throwaway FrameLayout only to read its title, and a
		// missing adapter prints an empty section.
		for (int i = 0; pages != null && i < pages.getCount(); i++) {
			View page = (View) pages.instantiateItem(new FrameLayout(activity), i);
			out.append(((TextView) page.findViewById(R.id.title)).getText()).append('\n');
		}
		out.append("== news ==\n");
		// News rows are read as ColumnObj items straight from the adapter, without building row
		// views.
		for (int i = 0; news.getAdapter() != null && i < news.getAdapter().getCount(); i++) {
			out.append(((ColumnObj) news.getAdapter().getItem(i)).getColumn_Title()).append('\n');
		}
		out.append("== tiles ==\n");
		tiles((ViewGroup) activity.findViewById(R.id.contentLayout), out);
		System.out.println(out);
	}

	/**
	 * Walks the view tree depth first and prints clickable TextViews in layout order. List views
	 * are not entered, so news rows never print as tiles.
	 */
	private static void tiles(ViewGroup group, StringBuilder out) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup && !(child instanceof ListView)) {
				tiles((ViewGroup) child, out);
			} else if (child instanceof TextView && child.isClickable()) {
				out.append(((TextView) child).getText()).append('\n');
			}
		}
	}
}
