/*
 * Token subclass adding no state beyond the fixed code 4 handed to Token.
 */
package com.lanvorio.decocraft_nature.utils.tokenizer;

class OpenParenthesesToken extends Token {

    OpenParenthesesToken() {
        super(4);
    }

}
