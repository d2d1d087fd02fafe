// Completed by the issue 'Remote camera: discover, connect, live view, settings, record, list and import its content'.
package com.v1.v1golf2.library;

public class SimpleRemoteApi {
}
