/*
 * Widget behaviour, tested mostly on the options dialog that tapWidget(1) opens. Covers how slider
 * taps and drags set a step and the volume, what counts as a tap, the narrow-screen layout, and
 * how a hit rectangle is placed.
 */
package net.brinevio.everlands.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import mojo.App;
import mojo.Platform;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ToolkitTest extends GameTest {

	static Event widget(int id) {
		return find(((BaseScreen) top()).root, id);
	}

	@Test
	public void sliderTapPicksTheNearestStepAndStaysWithinItsBounds() {
		tapWidget(1);
		Slider s = (Slider) widget(4);
		// The track starts 8 px inside each edge of the slider and spans len pixels in ten steps.
		// half is half a step: with len 200, a tap 56 px along gives step 3 and one 64 px along
		// gives step 4.
		int left = s.x + 8, len = s.w - 16, y = s.y + s.h / 2, half = len / 20;
		// x tapped, step shown
		int[][] cases = { { s.x + s.w - 2, 10 }, { s.x + 3, 0 }, { left + 3 * len / 10 + half - 4, 3 },
				{ left + 3 * len / 10 + half + 4, 4 }, { left + len / 2, 5 } };
		for (int[] c : cases) {
			tap(c[0], y);
			assertEquals(c[1], s.getValue());
			// Slider 4 drives volume channel 0 at ten per step, so step 3 gives 30.
			assertEquals(c[1] * 10, Platform.getVolume(0));
		}
	}

	@Test
	public void aPressedSliderFollowsTheFingerAndKeepsTheStepReleasedOffIt() {
		tapWidget(1);
		Slider s = (Slider) widget(4);
		int y = s.y + s.h / 2;
		touch(MotionEvent.ACTION_DOWN, s.x + 8, y);
		// The move ends 40 px below the slider yet still moves the value, to step 6 and volume 60.
		touch(MotionEvent.ACTION_MOVE, s.x + 8 + (s.w - 16) * 6 / 10, y + 40);
		assertEquals(60, Platform.getVolume(0));
		touch(MotionEvent.ACTION_MOVE, s.x - 50, y);
		// The release is far off the slider, but it keeps the step 0 reached by dragging past the
		// left edge.
		touch(MotionEvent.ACTION_UP, s.x - 50, y + 200);
		frames(2);
		assertEquals(0, s.getValue());
		assertEquals(0, Platform.getVolume(0));
	}

	@Test
	public void onlyAPressAndReleaseOnOneWidgetWithAListenerIsATap() {
		tapWidget(1);
		Event close = widget(1), profile = widget(2), slider = widget(4);
		// The label above the slider, nested beside it, has no listener.
		tap(slider.x + 4, slider.y - 20);
		// Empty space beside the dialog.
		tap(4, App.height / 2);
		touch(MotionEvent.ACTION_DOWN, close.x + close.w / 2, close.y + close.h / 2);
		// The press starts on close and ends on profile, so neither gets a tap and the options
		// screen stays on top.
		touch(MotionEvent.ACTION_UP, profile.x + profile.w / 2, profile.y + profile.h / 2);
		frames(2);
		assertSame(OptionsScreen.instance, top());
		assertEquals(100, Platform.getVolume(0));
		tapWidget(2);
		assertSame(ProfileScreen.instance, top());
	}

	@Test
	@Config(qualifiers = "w300dp-h600dp-mdpi")
	public void narrowScreensShowTheSlidersWithoutButtons() {
		tapWidget(1);
		for (int id = 5; id <= 8; id++)
			assertNull(widget(id));
		Slider s = (Slider) widget(3);
		// Slider 3 drives volume channel 1; a tap at two tenths of the track gives step 2 and
		// volume 20.
		tap(s.x + 8 + (s.w - 16) * 2 / 10, s.y + s.h / 2);
		assertEquals(20, Platform.getVolume(1));
	}

	@Test
	public void aHitRectangleKeepsItsTop() {
		HitAreaList areas = new HitAreaList(16);
		areas.addRect(1, 0, 100, 50, 20);
		// A point at y 10 misses and one at y 110 hits, so the rectangle starts at y 100 rather
		// than at the top of the screen.
		assertEquals(-1, areas.hitTest(10, 10));
		assertEquals(1, areas.hitTest(10, 110));
	}
}
