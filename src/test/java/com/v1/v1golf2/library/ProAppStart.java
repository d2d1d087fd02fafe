package com.v1.v1golf2.library;

import org.junit.runner.RunWith;

/** The README's start command for the pro app (`bash build/start.sh pro`): AppStart's start, run as com.v1.v1pro. */
@RunWith(ProTestRunner.class)
public class ProAppStart extends AppStart {
}
