// Completed by the issue 'Capture, trim and analyse'.
package com.v1.v1golf2.library;

public class CaptureVideo3 extends BaseActivity_Plain {
}
