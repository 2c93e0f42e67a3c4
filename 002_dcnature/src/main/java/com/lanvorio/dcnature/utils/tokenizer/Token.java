package com.lanvorio.dcnature.utils.tokenizer;

/**
 * Base of the tokenizer's tokens; the type number tells them apart.
 */
abstract class Token {
    /**
     * This is fixed at construction, and each subclass passes its own number.
     */
    final int type;

    Token(int type) {
        this.type = type;
    }
}
