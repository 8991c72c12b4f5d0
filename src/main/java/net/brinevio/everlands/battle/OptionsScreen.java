/*
 * Shows music and sound volume sliders of 0..10 steps and a footer with close and Profile buttons.
 * Slider positions come from the platform volumes divided by 10, both when built and on each
 * onShow. Slider events 4 and 3 write ten times the event's first argument to channels 0 and 1.
 * close refreshes the menu music before closing, so a volume of zero stops it.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.Font;
import mojo.Image;
import mojo.Platform;

public final class OptionsScreen extends BaseScreen {

	static OptionsScreen instance;
	private Slider musicSlider;
	private Slider soundSlider;

	public OptionsScreen() {
		instance = this;
		// Marked modal in the constructor so the flag is set before the screen is shown.
		modal = true;
	}

	@Override
	public final void onShow() {
		super.onShow();
		// Integer division drops the remainder: volume 75 gives step 7.
		musicSlider.setValue(Platform.getVolume(0) / 10);
		soundSlider.setValue(Platform.getVolume(1) / 10);
	}

	@Override
	protected final void buildContent(Container host) {
		initPanel(host, 0x80, 0, 0);
		host.setLayout(new Layout(0x20, 2));
		int musicVol = Platform.getVolume(0);
		int soundVol = Platform.getVolume(1);
		Font font = UiTheme.labelFont;
		Image bg = GameUtil.loadImage(0x15);
		Image fg = bg.copy();
		fg.setColor(0x80808080);
		GameUtil.loadImage(0x13);
		GameUtil.loadImage(0x12);
		Layout layout = new Layout(0, 2);
		Style rowStyle = new Style();
		rowStyle.paddingLeft = 8;
		rowStyle.paddingRight = 8;
		rowStyle.align = 5;
		Style labelStyle = new Style();
		labelStyle.paddingLeft = 0;
		labelStyle.paddingRight = 0;
		new Padding(16, 1);
		Style style3 = new Style();
		style3.paddingLeft = 8;
		style3.paddingRight = 8;
		style3.align = 5;
		new Style().align = 2;
		new Style().align = 1;
		Container row = createRow(host, layout, rowStyle);
		addLabel(row, labelStyle, "Music", font, -1);
		// Music uses event id 4 with jump buttons 7 and 8; Sounds below uses 3 with 5 and 6,
		// matching the cases in onEvent.
		musicSlider = addSlider(row, 4, 8, musicVol / 10, fg, bg, 7, 8);
		row = createRow(host, layout, rowStyle);
		addLabel(row, labelStyle, "Sounds", font, -1);
		soundSlider = addSlider(row, 3, 8, soundVol / 10, fg, bg, 5, 6);
	}

	// On wider screens the slider is framed by buttons that jump to the minimum and maximum.
	private Slider addSlider(Container host, int eventType, int icons,
			int value, Image sliderImg, Image bg, int plusId, int minusId) {
		Image plus = GameUtil.loadImage(0x17);
		Image minus = GameUtil.loadImage(0x16);
		Slider slider = new Slider();
		slider.setId(eventType);
		slider.setMargins(8, 0);
		slider.setMax(10);
		slider.setValue(value);
		slider.setImages(sliderImg, bg);
		slider.setListener(this);
		if (App.width <= 0x26c) {
			host.add(slider);
		} else {
			Container sub = new Container();
			sub.setLayout(new Layout(4, 1));
			Button plusButton = new Button();
			plusButton.setId(plusId);
			plusButton.setImage(plus);
			plusButton.setRepeat(true);
			plusButton.setListener(this);
			Button minusButton = new Button();
			minusButton.setId(minusId);
			minusButton.setImage(minus);
			minusButton.setRepeat(true);
			minusButton.setListener(this);
			// Added as minus, slider, plus, so the minimum button comes first in the row.
			sub.add(minusButton);
			sub.add(slider);
			sub.add(plusButton);
			host.add(sub);
		}
		return slider;
	}

	@Override
	protected final void buildFooter(Container host) {
		addCloseButton(host, 1);
		addButton(host, 2, "Profile", null, 0xffffffff);
	}

	@Override
	public final void close() {
		// Runs before super.close so playback follows the volume just chosen.
		GameMain.instance.refreshMusic();
		super.close();
	}

	@Override
	public final void onEvent(int id, Object first, Object second) {
		if (first instanceof Event) {
			// The case is chosen by the Event's id, while the id parameter carries the value that
			// is applied.
			switch (((Event) first).getId()) {
			case 1:
				close();
				break;
			case 2:
				App.app.playClick();
				ProfileScreen profile = ProfileScreen.instance;
				App.app.pushScreen(profile);
				break;
			case 3:
				// Example: id 7 sets the sound channel to 70.
				Platform.setVolume(1, id * 10);
				break;
			case 4:
				Platform.setVolume(0, id * 10);
				break;
			case 5:
				soundSlider.setValue(10);
				break;
			case 6:
				soundSlider.setValue(0);
				break;
			case 7:
				musicSlider.setValue(10);
				break;
			case 8:
				musicSlider.setValue(0);
				break;
			case 9:
				// Flag 2 is set for any nonzero id and cleared for 0.
				App.app.setFlag(2, id != 0);
				GameUtil.playSound(0x99);
			}
		}
	}
}
