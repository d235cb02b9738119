// Stand-in for a network library's response.
package network;

public class Response {
}
