// Stands in for the absent mojo engine: a scene object (no fields in the data).
package mojo;

public class Group extends Node {
}
