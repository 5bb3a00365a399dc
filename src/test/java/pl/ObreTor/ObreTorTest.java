/*
 * The tests drive the ObreTor plug-in end to end. Each test gets a fresh StandInServer over a
 * temporary plugins folder and loads the plug-in through the test class loader. It then feeds
 * console lines through run and checks the captured text. run clears the shared buffer first, so
 * each call returns only what its own lines printed. configure edits the copied config.yml and
 * reloads it through /pchat reload, so it can only be used after enable has written that file.
 * JUnit makes a new instance and a new folder for each test, and the server's constructor
 * registers it with Bukkit, so no state carries over between tests.
 */
package pl.ObreTor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.api.ChatColor;
import standin.StandInServer;

/**
 * Each test loads the plug-in from its plugin.yml into the stand-in server, plays console lines
 * and reads what the players ("[name] text") and the console received.
 */
class ObreTorTest {

    /**
     * JUnit fills this with an empty folder before each test, so saveDefaultConfig always copies
     * the jar's file instead of finding one that an earlier test edited.
     */
    @TempDir
    File plugins;

    /**
     * Player lines, sounds and console lines all land in this one buffer, in the order they were
     * printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void enable() throws Exception {
        // Autoflush and UTF-8 make the section signs readable from the buffer as soon as execute
        // returns.
        server = new StandInServer(plugins, new PrintStream(printed, true, UTF_8));
        // The test class loader sees the main resources, so plugin.yml and config.yml come from
        // the built plug-in.
        server.load(getClass().getClassLoader());
    }

    /** Plays the lines and returns what they printed, without colour codes. */
    private String run(String... lines) {
        // Without the reset, earlier output would leak into this call's result.
        printed.reset();
        for (String line : lines) {
            server.execute(line);
        }
        // Stripping colour codes lets the tests compare plain text; the fade test reads the raw
        // buffer instead.
        return ChatColor.stripColor(printed.toString(UTF_8));
    }

    /** Edits the data folder's config.yml, then reloads it. */
    private void configure(String from, String to) throws IOException {
        // The data folder is plugins/<name>/, where the name comes from plugin.yml.
        Path config = plugins.toPath().resolve("ObreTor/config.yml");
        // If from does not occur, the file is written back unchanged.
        Files.writeString(config, Files.readString(config).replace(from, to));
        // Checking the reply makes sure the reload ran before the caller measures its effect.
        assertTrue(run("pchat reload").contains("Configuration reloaded."));
    }

    @Test
    void enablingWritesTheDefaultConfigAndAnswers() throws IOException {
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8),
                Files.readString(plugins.toPath().resolve("ObreTor/config.yml")));
        String out = run("join Alex world 0 0 0", "Alex: /pchat info", "Alex: hi");
        assertTrue(out.contains("[Alex] ObreTor v1.0.BETA"));
        assertTrue(out.contains("[Alex] Alex: hi"));
        // StandInServer broadcasts "<name> text" only for an uncancelled chat event, so the
        // missing line shows the listener cancelled it.
        assertFalse(out.contains("<Alex> hi"), "the server's global broadcast must not run");
    }

    @Test
    void localChatReachesOnlyNearPlayersInTheSameWorld() {
        // Bob is 10 blocks away and Carl is 21, just past the 20-block default range; Dan is in
        // another world.
        String out = run("join Alex world 0 0 0", "join Bob world 10 0 0", "join Carl world -21 0 0",
                "join Dan nether 0 0 0", "Alex: hello");
        assertTrue(out.contains("[Bob] Alex: hello"));
        assertTrue(out.contains("[Alex] Alex: hello"));
        assertTrue(out.contains("[ObreTor] Alex: hello"));
        assertFalse(out.contains("[Carl]") || out.contains("[Dan]"));
        assertFalse(out.contains("No one heard you."));
        // Carl has no one else within 20 blocks, so only he gets the notice.
        assertTrue(run("Carl: anyone?").contains("[Carl] No one heard you."));
    }

    @Test
    void fadeGreysOutBeyondTheStartPercentage() {
        run("join Alex world 0 0 0", "join Bob world 10 0 0", "join Carl world 15 0 0", "Alex: hello");
        // The raw buffer keeps the colour codes that run would strip.
        String raw = printed.toString(UTF_8);
        // Bob is at 10 of 20 blocks, half the range, and gets no fade colour; Carl is at 15, three
        // quarters of it, and gets a hex colour.
        assertTrue(raw.contains("[Bob] §fAlex§7: §fhello"));
        // Halfway through the fade each channel is 152 (0x98).
        assertTrue(raw.contains("[Carl] §fAlex§7: §f§x§9§8§9§8§9§8hello"));
    }

    @Test
    void soundsFallWithDistanceAndFallBackForUnknownNames() throws IOException {
        // Bob at 2 blocks gets volume 0.9 and Carl at 15 gets 0.25.
        String out = run("join Alex world 0 0 0", "join Bob world 2 0 0", "join Carl world 15 0 0", "Alex: hi");
        assertTrue(out.contains("[Bob] sound ENTITY_EXPERIENCE_ORB_PICKUP 0.9 1.0"));
        assertTrue(out.contains("[Carl] sound ENTITY_EXPERIENCE_ORB_PICKUP 0.25 1.0"));
        // A whisper uses its own sound, volume and pitch.
        assertTrue(run("Alex: #psst").contains("[Bob] sound BLOCK_NOTE_BLOCK_CHIME 0.6 2.0"));
        configure("BLOCK_NOTE_BLOCK_CHIME", "NO_SUCH_SOUND");
        // An unknown name falls back to the default sound and pitch 1.0, while the whisper volume
        // stays 0.6.
        assertTrue(run("Alex: #psst").contains("[Bob] sound ENTITY_EXPERIENCE_ORB_PICKUP 0.6 1.0"));
    }

    @Test
    void shoutNeedsThePermission() {
        // Only Alex holds pchat.shout; Bob at 50 blocks is past the default range but inside the
        // 60-block shout range.
        String out = run("join Alex world 0 0 0 pchat.shout", "join Bob world 50 0 0", "join Carl world 1 0 0",
                "Alex: !hey all");
        assertTrue(out.contains("[Bob] [Shout] Alex: hey all"));
        // Without the permission the "!" stays in the text and the line keeps the default range,
        // so Bob, 49 blocks from Carl, hears nothing.
        out = run("Carl: !hey all");
        assertTrue(out.contains("[Alex] Carl: !hey all"));
        assertFalse(out.contains("[Bob]"));
    }

    @Test
    void whisperReachesOnlyTheWhisperRange() {
        // The whisper range is 5 blocks: Bob at 4 is inside and Carl at 6 is outside.
        String out = run("join Alex world 0 0 0", "join Bob world 4 0 0", "join Carl world 6 0 0", "Alex: #psst");
        assertTrue(out.contains("[Bob] [Whisper] Alex: psst"));
        assertFalse(out.contains("[Carl]"));
        // An empty result means nothing printed at all, not even on the console.
        assertEquals("", run("Alex: #"), "a bare prefix is sent to nobody");
    }

    @Test
    void spySeesChatOutOfRange() {
        // Eve stands 100 blocks away, past every range, so only spy mode can reach her.
        String out = run("join Alex world 0 0 0", "join Eve world 100 0 0 pchat.spy", "join Bob world 1 0 0",
                "Eve: /pchat spy", "Alex: secret");
        assertTrue(out.contains("[Eve] Spy mode enabled"));
        assertTrue(out.contains("[Eve] [Spy] Alex: secret"));
        out = run("Eve: /pchat spy", "Alex: secret");
        assertTrue(out.contains("[Eve] Spy mode disabled"));
        assertFalse(out.contains("[Eve] [Spy]"));
        assertTrue(run("Bob: /pchat spy").contains("[Bob] You don't have permission to do that."));
        // The console holds every permission but is not a player.
        assertTrue(run("pchat spy").contains("Only players can use this command."));
    }

    @Test
    void muteBlocksChatAndRefusesBadRequests() {
        // Boss holds pchat.mute.bypass.
        String out = run("join Mod world 0 0 0 pchat.mute", "join Alex world 1 0 0", "join Bob world 2 0 0",
                "join Boss world 3 0 0 pchat.mute.bypass", "Mod: /pchat mute Alex", "Alex: hi");
        assertTrue(out.contains("[Mod] You have muted Alex permanently."));
        assertTrue(out.contains("[Alex] You have been muted by an administrator."));
        assertTrue(out.contains("[Alex] You are muted and cannot send messages."));
        assertFalse(out.contains("[Mod] Alex: hi"));
        out = run("pchat mute Bob 5m", "Bob: hi");
        assertTrue(out.contains("[Bob] You have been muted for 5m."));
        // Mod holds pchat.mute and gets the admin notice, which names the sender CONSOLE.
        assertTrue(out.contains("[Mod] [Admin] CONSOLE muted Bob for 5m"));
        // The count can be 299 or 300, because some time passes between the mute and the chat
        // line.
        assertTrue(out.matches("(?s).*\\[Bob] You are muted for (299|300) more seconds.*"));

        assertTrue(run("Alex: /pchat mute Mod").contains("[Alex] You don't have permission to do that."));
        assertTrue(run("pchat mute").contains("Usage: /pchat mute <player> [time]"));
        assertTrue(run("pchat mute Nobody").contains("Player not found."));
        // The console holds every permission, yet Boss's bypass still refuses the mute.
        assertTrue(run("pchat mute Boss").contains("You cannot mute this player."));
        assertTrue(run("pchat mute Alex").contains("This player is already muted."));
        // These four lines try a number with no unit, a negative, a zero and an unknown unit; four
        // rejections split the text into five pieces.
        out = run("pchat mute Mod 10", "pchat mute Mod -5m", "pchat mute Mod 0s", "pchat mute Mod 5x");
        assertEquals(4, out.split("Invalid time format").length - 1);
    }

    @Test
    void timedMuteRunsOut() throws InterruptedException {
        run("join Alex world 0 0 0", "pchat mute Alex 1s");
        // 1100 ms puts the clock 100 ms past the one-second expiry that isMuted compares with.
        Thread.sleep(1100);
        assertTrue(run("pchat mutelist").contains("There are no muted players online."));
        assertTrue(run("Alex: back").contains("[Alex] Alex: back"));
    }

    @Test
    void unmuteLetsThePlayerTalkAgain() {
        String out = run("join Alex world 0 0 0", "pchat mute Alex", "pchat unmute Alex", "Alex: hi");
        assertTrue(out.contains("You have unmuted Alex."));
        assertTrue(out.contains("[Alex] You have been unmuted and can now send messages."));
        assertTrue(out.contains("[Alex] Alex: hi"));
        assertTrue(run("pchat unmute Alex").contains("This player is not muted."));
        assertTrue(run("pchat unmute").contains("Usage: /pchat unmute <player>"));
    }

    @Test
    void muteListNamesMutedOnlinePlayers() {
        run("join Alex world 0 0 0", "join Bob world 0 0 0", "join Carl world 0 0 0");
        assertTrue(run("pchat mutelist").contains("There are no muted players online."));
        // Both the permanent and the timed mute are listed, and the unmuted Bob is not.
        assertTrue(run("pchat mute Alex", "pchat mute Carl 1h", "pchat mutelist")
                .contains("Muted players: Alex, Carl"));
    }

    @Test
    void cooldownRefusesASecondMessage() throws IOException {
        // The changed setting is the cooldown, which infoShowsRangesAndFeatures shows as disabled
        // by default.
        configure("enabled: false", "enabled: true");
        String out = run("join Alex world 0 0 0", "Alex: one", "Alex: two");
        assertTrue(out.contains("[Alex] Alex: one"));
        assertTrue(out.contains("[Alex] Please wait 3 seconds before chatting again."));
        assertFalse(out.contains("Alex: two"));
    }

    @Test
    void reloadAppliesTheEditedConfig() throws IOException {
        // Bob is 40 blocks away, outside the 20-block default range but inside 50.
        run("join Alex world 0 0 0", "join Bob world 40 0 0");
        assertFalse(run("Alex: hi").contains("[Bob]"));
        configure("default: 20.0", "default: 50.0");
        assertTrue(run("Alex: hi").contains("[Bob]"));
        assertTrue(run("Bob: /pchat reload").contains("[Bob] You don't have permission to do that."));
    }

    @Test
    void infoShowsRangesAndFeatures() {
        // No players have joined, so the console receives the whole reply.
        String out = run("pchat info");
        assertTrue(out.contains("Default: 20.0 blocks") && out.contains("Whisper: 5.0 blocks")
                && out.contains("Shout: 60.0 blocks"));
        assertTrue(out.contains("Distance Fade: Enabled") && out.contains("Sound Effects: Enabled")
                && out.contains("Chat Cooldown: Disabled"));
    }

    @Test
    void helpListsSubcommandsWithThePrefixes() {
        // The bare command and "help" must print the same help text.
        for (String line : new String[] {"pchat", "pchat help"}) {
            String out = run(line);
            assertTrue(out.contains("/pchat mute <player> [time] - Mute a player"));
            assertTrue(out.contains("Prefixes: ! (shout) | # (whisper)"));
        }
        assertTrue(run("pchat bogus").contains("Unknown subcommand. Use /pchat help"));
    }

    @Test
    void tabCompletesSubcommandsAndNames() {
        run("join Alex world 0 0 0", "join Alina world 0 0 0", "join Bob world 0 0 0");
        // Upper-case input still matches, and the subcommands come back in lower case.
        assertEquals("mute mutelist", run("tab pchat MU").trim());
        // Player names match the prefix regardless of case, so Bob is left out.
        assertEquals("Alex Alina", run("tab pchat unmute al").trim());
        // No names are offered after info, even though "a" matches Alex.
        assertEquals("", run("tab pchat info a").trim());
    }
}
