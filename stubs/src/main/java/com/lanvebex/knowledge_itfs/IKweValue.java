// Stand-in for the host platform (see README): a knowledge value; its toString is the value.
package com.lanvebex.knowledge_itfs;

public interface IKweValue {
}
