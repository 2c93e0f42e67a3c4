/*
 * Token subclass that passes the fixed code 5 to Token's constructor.
 */
package com.lanvorio.dcnature.utils.tokenizer;

class CloseParenthesesToken extends Token {
    CloseParenthesesToken() {
        super(5);
    }
}
