// Stand-in for a library receiver of messages with a suspending send.
package messages

interface MessageSink {
    suspend fun send(message: Message)
}
