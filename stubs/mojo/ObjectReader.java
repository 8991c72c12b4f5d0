// Stands in for the absent mojo engine: the reader handed to GameObject.read.
package mojo;

public class ObjectReader extends DataReader {
	ObjectReader(String text) {
		super(text);
	}
}
