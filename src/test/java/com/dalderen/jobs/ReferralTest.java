/*
 * Reads Bea's referral code from the server and boots a fresh install. It opens a deep link whose
 * nested, URL-encoded target ends in that code, then signs up a new user through the onboarding
 * taps. Bea's referred count is polled until the redemption shows. Finally the new user's own code
 * is read from the server and looked for on the refer-a-friend screen.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: a friend's invitation link is redeemed on signing up; the refer-a-friend screen shows the own link. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @Test
    public void anInvitationLinkIsRedeemedAndTheOwnLinkShows() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String beasCode = (String) bea.api("GET", "/core/app/referrals/code", null).get("code");

        Phone phone = Phone.boot();
        phone.run("wait 3");
        // The code sits inside the encoded inner link, and the link is opened before anyone signs
        // in, so the sign-up that follows is the one that redeems it.
        phone.run("link https://links.example?link=https%3A%2F%2Fshare.example%2Flink%2Fr%2F" + beasCode + "&amv=133");
        phone.run("wait 3");
        phone.run("tap loginBt");
        phone.run("type name Cid Cole");
        phone.run("type email cid." + System.nanoTime() + "@example.com");
        phone.run("tap continue");
        phone.run("wait 3");
        phone.run("tap actionBt");
        phone.run("tap skipBt");
        phone.run("tap nextBt");
        // The count is compared with the Double 1.0 because equals between an Integer 1 and a
        // Double is false; the parsed count arrives as a Double.
        phone.waitUntil(() -> bea.api("GET", "/core/app/referrals/referred_count", null).get("referredCount").equals(1.0), 10);

        assertEquals(1.0, bea.api("GET", "/core/app/referrals/referred_count", null).get("referredCount"));

        phone.run("menu refer_friend_item");
        String screen = phone.run("wait 2");
        String ownCode = (String) OtherUser.appUser(RuntimeEnvironment.getApplication()).api("GET", "/core/app/referrals/code", null).get("code");
        // The own link appears URL-encoded, like the link opened above, so the encoded path ending
        // in the own code is searched.
        assertTrue(screen, screen.contains("[ReferralActivity]") && screen.contains("%2Flink%2Fr%2F" + ownCode));
        // The new user has invited nobody yet, so the count shown is 0.
        assertTrue(screen, screen.contains("referredCountText: 0"));
    }
}
