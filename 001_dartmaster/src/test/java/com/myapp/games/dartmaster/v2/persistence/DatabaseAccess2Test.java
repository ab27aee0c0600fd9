/*
 * Tests DatabaseAccess2 on the example's Spring context. saveNewGame loads the owner and the other
 * players and saves the game in one transaction, so the game refers to managed players. Tests that
 * call db directly, outside tx, pass objects from one call to the next detached.
 */
package com.myapp.games.dartmaster.v2.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.example.DartmasterExample;
import com.myapp.games.dartmaster.example.ExampleGame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Each unit of work runs in one transaction, as under the web application's
 * open-entity-manager-in-view filter. What one call hands to a later one, outside such a unit, is
 * detached.
 */
@SpringBootTest(classes = DartmasterExample.class)
class DatabaseAccess2Test
{
    @Autowired
    private DatabaseAccess2 db;
    @Autowired
    private TransactionTemplate tx;

    /**
     * Saves a new game of the given players, owned by the first, and returns its id.
     */
    private int saveNewGame(int ownerId, int... otherIds)
    {
        // execute hands back the lambda's result, here the id that saveGame assigned.
        return tx.execute(s -> {
            Player owner = db.loadPlayer(ownerId);
            ExampleGame game = new ExampleGame(owner);
            Arrays.stream(otherIds).forEach(id -> game.getPlayers().add(db.loadPlayer(id)));
            db.saveGame(owner, game);
            return game.getId();
        });
    }

    @Test
    void usernameIsTakenByItsNormalizedForm()
    {
        // The lookup matches "Bob" because names are trimmed and lower-cased, as the next test
        // shows with " Cy" becoming "cy".
        assertFalse(db.isUsernameTaken(" BOB "));
        db.createPlayer("Bob", "pw");
        assertTrue(db.isUsernameTaken(" BOB "));
    }

    @Test
    void createPlayerStoresTheHashAndTheUniqueName()
    {
        Player player = db.createPlayer(" Cy", "cy-pw");
        Profile profile = db.loadPlayerProfile(player.getId());
        assertEquals("cy", profile.getUniqueName());
        // The stored password is a BCrypt hash, so it is checked with checkpw rather than compared
        // as text.
        assertTrue(BCrypt.checkpw("cy-pw", profile.getPassword()));
    }

    @Test
    void loginNeedsTheRightPasswordAndAKnownName()
    {
        int id = db.createPlayer("Dee", "dee-pw").getId();
        // Player equality compares id and name, so the loaded player and the one found by login
        // are equal.
        assertEquals(db.loadPlayer(id), db.loginPlayer(" dee ", "dee-pw"));
        assertNull(db.loginPlayer("Dee", "wrong"));
        assertNull(db.loginPlayer("Nobody", "dee-pw"));
    }

    @Test
    void onlyARegisteredPlayerIsSaved()
    {
        Player player = db.createPlayer("Eli", "pw");
        assertEquals(player, db.savePlayer(player));
        // Fin has no id, so saving him is refused.
        assertThrows(IllegalStateException.class, () -> db.savePlayer(new Player("Fin")));
    }

    @Test
    void saveGameSetsOwnerAndDatesAndTouchesEveryProfile()
    {
        int ownerId = db.createPlayer("Gil", "pw").getId();
        int otherId = db.createPlayer("Hoa", "pw").getId();
        int gameId = saveNewGame(ownerId, otherId);
        tx.executeWithoutResult(s -> {
            AbstractGame game = db.loadGame(gameId);
            assertEquals("Gil", game.getOwner().getName());
            // On the first save, both dates are set to the same instant.
            assertEquals(game.getCreationDate(), game.getLastSaveDate());
            // The owner and the other player alike get the game's last save date in their
            // profiles.
            assertEquals(game.getLastSaveDate(), db.loadPlayerProfile(ownerId).getLastSaveDate());
            assertEquals(game.getLastSaveDate(), db.loadPlayerProfile(otherId).getLastSaveDate());
        });
    }

    @Test
    void onlyTheOwnerWhoPlaysMaySaveAGame()
    {
        int ownerId = db.createPlayer("Ian", "pw").getId();
        int otherId = db.createPlayer("Jo", "pw").getId();
        int outsiderId = db.createPlayer("Kai", "pw").getId();
        int gameId = saveNewGame(ownerId, otherId);
        // Kai is registered but plays no part in the game.
        assertThrows(IllegalStateException.class, () -> tx.executeWithoutResult(s -> db.saveGame(db.loadPlayer(outsiderId), db
                .loadGame(gameId))));
        // Jo plays in the game but is not its owner, and that is refused too.
        assertThrows(IllegalStateException.class, () -> tx.executeWithoutResult(s -> db.saveGame(db.loadPlayer(otherId), db
                .loadGame(gameId))));
    }

    @Test
    void saveGamesSavesEachGameAndTheOwnerGetsThemBack()
    {
        int ownerId = db.createPlayer("Lu", "pw").getId();
        int scoredId = tx.execute(s -> {
            Player owner = db.loadPlayer(ownerId);
            ExampleGame scored = new ExampleGame(owner);
            scored.setScore(501);
            db.saveGames(owner, Arrays.asList(scored, new ExampleGame(owner)));
            return scored.getId();
        });
        tx.executeWithoutResult(s -> {
            assertEquals(501, ((ExampleGame) db.loadGame(scoredId)).getScore());
            // Lu is new, so exactly the two games saved above are his.
            assertEquals(2, db.getSavedGames(db.loadPlayer(ownerId)).size());
        });
    }

    @Test
    void aGameAndOwnerFromEarlierCallsAreSavedAgain()
    {
        Player owner = db.createPlayer("Nia", "pw");
        ExampleGame game = new ExampleGame(owner);
        // No transaction wraps these calls, so the game and owner passed to the second save come
        // from earlier calls and are detached.
        db.saveGame(owner, game);
        ExampleGame loaded = (ExampleGame) db.loadGame(game.getId());
        loaded.setScore(180);
        db.saveGame(owner, loaded);
        assertEquals(180, ((ExampleGame) db.loadGame(game.getId())).getScore());
    }

    @Test
    void unknownIdsLoadNothing()
    {
        assertNull(db.loadGame(9999));
        assertNull(db.loadPlayer(9999));
        assertNull(db.loadPlayerProfile(9999));
    }

    @Test
    void deletePlayerRemovesItsGamesAndProfile()
    {
        int id = db.createPlayer("Mo", "pw").getId();
        int gameId = saveNewGame(id);
        assertNotNull(db.loadGame(gameId));
        // The player is loaded inside the same transaction as the delete.
        tx.executeWithoutResult(s -> db.deletePlayer(db.loadPlayer(id)));
        // Deleting the owner also removed his game and his profile.
        assertNull(db.loadGame(gameId));
        assertNull(db.loadPlayerProfile(id));
        assertNull(db.loadPlayer(id));
    }

    @Test
    void aPlayerFromAnEarlierCallIsDeletedAndLeavesTheGamesOfOthers()
    {
        Player player = db.createPlayer("Oz", "pw");
        int gameId = saveNewGame(db.createPlayer("Pia", "pw").getId(), player.getId());
        // Oz comes from createPlayer, an earlier call, so he is passed detached; he plays in Pia's
        // game but does not own it.
        db.deletePlayer(player);
        assertNull(db.loadPlayer(player.getId()));
        // Pia's game survives with Pia as its only player.
        assertEquals(1, db.loadGame(gameId).getPlayers().size());
    }
}
