/*
 * Holds a string value and an integer kind, and reuses that pair for several unrelated jobs. These
 * are joining items with the value as separator, matching the value against a span of text, and
 * building a codec string from two header bytes. It also acts as a Sendbird completion callback
 * that registers the value as a push token. The kind decides how toString renders the value and
 * which handler receives the registration result.
 */
package app.camera;

import matching.TokenMatcher;
import matching.MatchState;

import parsing.ByteReader;

import android.text.TextUtils;
import android.util.Log;


import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;
import com.sendbird.calls.handler.CompletionHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import text.StringBuilders;

import th.co.solbevia.lastmile.MainActivity;

import unnamed.AuthEventStreamHandler;
import unnamed.RegisterPushTokenHandler;
import unnamed.SignInRegisterPushTokenHandler;

public final class PushTokenHandler implements CompletionHandler, TokenMatcher {
    /**
     * Read by toString (4 and 6) and onResult (1 versus any other); other values fall to the
     * default branches.
     */
    public final int kind;
    public final String value;

    /**
     * The boolean is ignored; parseCodecs uses this form with kind 7.
     */
    public PushTokenHandler(String token,int kind,boolean x) {
        this.kind = kind;
        this.value = token;
    }
    /**
     * Each branch stores str unchanged; with kind 5 a null str throws NullPointerException from
     * getClass().
     */
    public PushTokenHandler(String str, int i) {
        this.kind = i;
        switch(i){
            case 2:{
                AuthEventStreamHandler auth = MainActivity.authStreamHandler;
                this.value = str;
                return;
            }
            case 5:{
                this.value=str;
                str.getClass();
                return;
            }
            default:{
                AuthEventStreamHandler auth = MainActivity.authStreamHandler;
                this.value = str;
                return;
            }
        }

    }


    // Builds a codec string from a two-byte header: profile in the upper bits of the first byte,
    // level split across the low bit of the first byte and the upper bits of the second.
    public static PushTokenHandler parseCodecs(ByteReader reader){
        // The two skipped bytes are never inspected.
        reader.skipBytes(2);
        int header = reader.readUnsignedByte();
        int second = reader.readUnsignedByte();
        int profile = (header>>1);
        int level = second>>3&31 | (header&1)<<5;
        String prefix;
        // Example: header 10 and second 48 give profile 5 and level 6, so the prefix is "dvhe" and
        // the level separator is ".0". Profiles other than 4, 5, 7, 8 and 9 return null.
        if (!(profile == 4 || profile == 5 || profile == 7)) {
            if (profile == 8) {
                prefix = "hev1";
            } else {
                if (profile != 9)
                    return null;
                prefix = "avc3";
            }
        } else {
            prefix = "dvhe";
        }
        String codecs = StringBuilders.appendAndBuild(new StringBuilder().append(prefix).append(".0").append(profile), level >= 10 ? "." : ".0", level);
        return new PushTokenHandler(codecs,7,false);
    }
    /**
     * An empty iterator appends nothing, and a null element throws NullPointerException. The
     * IOException catch only satisfies Appendable's signature.
     */
    public final void appendJoined(StringBuilder sb, Iterator it) {
        try {
            if (it.hasNext()) {
                Object first = it.next();
                Objects.requireNonNull(first);
                ((Appendable) sb).append(first instanceof CharSequence ? (CharSequence) first : first.toString());
                while (it.hasNext()) {
                    ((Appendable) sb).append((CharSequence) this.value);
                    Object next = it.next();
                    Objects.requireNonNull(next);
                    ((Appendable) sb).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An empty list yields "".
     */
    public String join(List list) {
        Iterator it = list.iterator();
        StringBuilder sb = new StringBuilder();
        appendJoined(sb, it);
        return sb.toString();
    }

    @Override
    public boolean matchesToken(CharSequence charSequence, int i, int i1, MatchState matchState) {
        // subSequence throws if i or i1 fall outside 0..length or i exceeds i1.
        if (TextUtils.equals(charSequence.subSequence(i,i1), this.value)){
            // On a match, keeps only the low two flag bits, sets bit value 4, and reports false; a
            // mismatch returns true and leaves the flags alone.
            matchState.flags = matchState.flags & 3 | 4;
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Kind 4 returns the bare value, kind 6 wraps it as "<value>", and anything else gives
        // Object's default text.
        switch(this.kind){
            case 4:{
                return value;
            }
            case 6:{
                return "<" + this.value + '>';
            }
            default:{
                return super.toString();


            }
        }
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public void onResult(final SendBirdException e) {
        switch (kind){
            case 1:{
                String token = this.value;
                AuthEventStreamHandler handler = MainActivity.authStreamHandler;
                // A failure is only logged; registration below still runs.
                if (e != null) {
                    Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] unregisterPushToken() => Failed (e: " + e.getMessage() + ")");
                }
                // Kind 1 hands the registration result to SignInRegisterPushTokenHandler, and any
                // other kind hands it to RegisterPushTokenHandler.
                SendBirdCall.registerPushToken(token, false, new SignInRegisterPushTokenHandler());
                return;
            }
            default:{
                String token = this.value;
                AuthEventStreamHandler handler = MainActivity.authStreamHandler;
                if (e != null) {
                    Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] unregisterPushToken() => Failed (e: " + e.getMessage() + ")");
                }
                SendBirdCall.registerPushToken(token, false, new RegisterPushTokenHandler());

            }
        }
    }
}
