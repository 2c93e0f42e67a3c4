/*
 * Token subclass that passes the fixed code 7 to Token's constructor.
 */
package com.lanvorio.dcnature.utils.tokenizer;

class ArgumentSeparatorToken extends Token {
    ArgumentSeparatorToken() {
        super(7);
    }
}
