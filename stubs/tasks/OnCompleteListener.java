// Stand-in for a task listener: onComplete is told the task it listens to.
package tasks;

public interface OnCompleteListener<T> {
    void onComplete(CompletedTask task);
}
