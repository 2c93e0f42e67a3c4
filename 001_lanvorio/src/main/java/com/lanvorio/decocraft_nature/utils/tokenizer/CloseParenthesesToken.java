/*
 * Token subclass adding no state beyond the fixed code 5 handed to Token.
 */
package com.lanvorio.decocraft_nature.utils.tokenizer;

class CloseParenthesesToken extends Token {

    CloseParenthesesToken() {
        super(5);
    }

}
