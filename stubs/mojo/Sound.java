// Stands in for the absent mojo engine: plays nothing, keeps its playing and looping state.
package mojo;

public final class Sound {
	private boolean playing;
	public boolean looping;

	public void play() {
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public boolean isPlaying() {
		return playing;
	}
}
