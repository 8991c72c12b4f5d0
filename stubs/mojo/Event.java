// Stands in for the absent mojo engine: the event type of MainScreen.onEvent.
package mojo;

public class Event {
}
