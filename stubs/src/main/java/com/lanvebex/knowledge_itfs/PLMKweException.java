// Stand-in for the host platform (see README): an error of the knowledge layer.
package com.lanvebex.knowledge_itfs;

public class PLMKweException extends Exception {
}
