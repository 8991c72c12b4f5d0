// Stands in for the absent mojo engine: the other name of TextFormat (appendInt).
package mojo;

public final class TextUtil extends TextFormat {
}
