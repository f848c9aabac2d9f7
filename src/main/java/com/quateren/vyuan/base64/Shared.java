/*
 * Package-private constants: a 64-character alphabet and the '=' padding character.
 */
package com.quateren.vyuan.base64;

class Shared {
    static String chars =
            "g5bOwnij3XWAfoBRHN69DS4edFQ0KE+2vcusyaCZ1JIkhTxVMpL/8lmUqPGtrYz7";

    static char pad = '=';

}
