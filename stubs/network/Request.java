// Stand-in for a network library's request.
package network;

public class Request {
}
