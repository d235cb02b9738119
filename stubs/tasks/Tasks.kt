// Stands in for a task library's task, the key its listeners are filed under, and the listener
// side that can be removed again.
package tasks

interface Task

class TaskKey(@JvmField val name: String)

interface TaskListener {
    fun removeListener(listener: Task?)
}
