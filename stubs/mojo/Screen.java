// Stands in for the absent mojo engine: a screen of the app's screen stack; every hook does nothing by default.
package mojo;

public class Screen extends GameObject {
	public Screen backScreen;

	// Each time the screen becomes the top one.
	public void onEnter() {
	}

	// When it stops being the top one.
	public void onExit() {
	}

	// Once a frame while on top, then draw().
	public void tick() {
	}

	public void draw() {
	}

	// Pointer hooks take virtual coordinates.
	public void onPointerDown(int x, int y) {
	}

	public void onPointerDrag(int x, int y) {
	}

	public void onPointerUp(int x, int y) {
	}

	public void onSizeChanged(int width, int height) {
	}

	public void onTick(int time) {
	}

	public void onBackKey() {
		goBack();
	}

	public void goBack() {
		App.app.goBack(backScreen);
	}
}
