// Stand-in for a task listener registration; owners keep these in a list.
package tasks;

public class ListenerRegistration {
}
