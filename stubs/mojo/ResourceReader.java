// Stands in for the absent mojo engine: the reader handed to GameObject.load.
package mojo;

public class ResourceReader extends ObjectReader {
	ResourceReader(String text) {
		super(text);
	}
}
