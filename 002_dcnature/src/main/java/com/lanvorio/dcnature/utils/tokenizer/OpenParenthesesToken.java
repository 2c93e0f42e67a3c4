/*
 * Token subclass that passes the fixed code 4 to Token's constructor.
 */
package com.lanvorio.dcnature.utils.tokenizer;

class OpenParenthesesToken extends Token {
    OpenParenthesesToken() {
        super(4);
    }
}
