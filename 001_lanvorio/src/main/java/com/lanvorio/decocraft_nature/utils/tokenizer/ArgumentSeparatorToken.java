/*
 * Token subclass adding no state beyond the fixed code 7 handed to Token.
 */
package com.lanvorio.decocraft_nature.utils.tokenizer;

class ArgumentSeparatorToken extends Token {

    ArgumentSeparatorToken() {
        super(7);
    }

}
