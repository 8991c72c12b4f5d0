// Stands in for the absent mojo engine: a screen with the other hook names.
package mojo;

public abstract class MainScreen extends Screen {
	public abstract void update();

	public abstract void render();

	public abstract void onTouchDown(int x, int y);

	public abstract void onTouchMove(int x, int y);

	public abstract void onTouchUp(int x, int y);

	public abstract void onResize(int width, int height);

	public abstract void onHide();

	protected abstract void onBack();

	public abstract void onEvent(Event event);

	@Override
	public void tick() {
		update();
	}

	@Override
	public void draw() {
		render();
	}

	@Override
	public void onPointerDown(int x, int y) {
		onTouchDown(x, y);
	}

	@Override
	public void onPointerDrag(int x, int y) {
		onTouchMove(x, y);
	}

	@Override
	public void onPointerUp(int x, int y) {
		onTouchUp(x, y);
	}

	@Override
	public void onSizeChanged(int width, int height) {
		onResize(width, height);
	}

	@Override
	public void onExit() {
		onHide();
	}

	@Override
	public void onBackKey() {
		onBack();
	}
}
