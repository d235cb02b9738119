// Stand-in for a completed task; the listeners only receive it.
package tasks;

public class CompletedTask {
}
