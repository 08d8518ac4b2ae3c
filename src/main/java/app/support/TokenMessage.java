/*
 * A DescriptionFilter whose sid is set to the given token; nothing else is set.
 */
package app.support;

import app.device.rpc.DescriptionFilter;

public class TokenMessage extends DescriptionFilter {
    public TokenMessage (String token){
        super.sid = token;
    }
}
