/*
 * Checks the blob-based DatabaseAccess against the example's Spring context and its embedded
 * database. The tests share that database without rollback, so each one registers players under
 * names no other test uses and compares counts and ids rather than absolute values. register
 * stores each player with the password name + "-pw".
 */
package com.myapp.games.dartmaster.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.commons.SerializationHelper;
import com.myapp.games.dartmaster.example.DartmasterExample;
import com.myapp.games.dartmaster.example.ExampleGame;
import com.myapp.games.dartmaster.persistence.crud.GameCrudRepository;
import com.myapp.games.dartmaster.persistence.crud.PlayerCrudRepository;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = DartmasterExample.class)
class DatabaseAccessTest
{
    @Autowired
    private DatabaseAccess db;
    @Autowired
    private PlayerCrudRepository playerRepo;
    @Autowired
    private GameCrudRepository gameRepo;

    private Player register(String name)
    {
        Player player = new Player(name);
        db.createPlayer(player, name + "-pw");
        return player;
    }

    @Test
    void usernameIsTakenInAnyCaseAfterRegistering()
    {
        assertFalse(db.isUsernameTaken("Ann"));
        register("Ann");
        assertTrue(db.isUsernameTaken("ANN"));
    }

    @Test
    void createPlayerSetsTheIdOnce()
    {
        Player player = register("Ben");
        // A new Player starts with id -1, so a non-negative id shows that createPlayer assigned
        // one.
        assertTrue(player.getId() >= 0);
        assertThrows(IllegalStateException.class, () -> db.createPlayer(player, "again"));
    }

    @Test
    void loginNeedsTheRightPasswordAndAKnownName()
    {
        Player player = register("Cat");
        Player login = db.loginPlayer("Cat", "Cat-pw");
        assertEquals(player.getId(), login.getId());
        // Player equality compares id and name, so the copy returned by login equals the
        // registered object.
        assertEquals(player, login);
        assertNull(db.loginPlayer("Cat", "wrong"));
        assertNull(db.loginPlayer("Nobody", "Cat-pw"));
    }

    @Test
    void savePlayerWritesTheBlob()
    {
        Player player = register("Dot");
        db.savePlayer(player);
        byte[] blob = playerRepo.findById(player.getId()).get().getPlayerObject();
        assertEquals(player.getId(), ((Player) SerializationHelper.readBlobObject(blob)).getId());
    }

    @Test
    void savingAGameAgainUpdatesItsRow()
    {
        Player owner = register("Eve");
        ExampleGame game = new ExampleGame(owner, register("Fay"));
        db.saveGame(owner, game);
        int id = game.getId();
        assertTrue(id >= 0);
        // The count is taken after the first save, so the second save and the save of the reloaded
        // copy must leave it unchanged.
        long count = gameRepo.count();
        game.setScore(180);
        db.saveGame(owner, game);
        AbstractGame loaded = db.loadGame(id);
        db.saveGame(owner, loaded);
        assertEquals(id, loaded.getId());
        assertEquals(count, gameRepo.count());
        assertEquals(180, ((ExampleGame) db.loadGame(id)).getScore());
    }

    @Test
    void saveGamesSavesEachGameAndTheOwnerGetsThemBack()
    {
        Player owner = register("Gus");
        ExampleGame first = new ExampleGame(owner);
        ExampleGame second = new ExampleGame(owner);
        db.saveGames(owner, Arrays.asList(first, second));
        // Hal's game adds another owner's row, which getSavedGames must leave out; the owner and
        // the player from login are separate copies of Hal, equal by id and name.
        db.saveGame(register("Hal"), new ExampleGame(db.loginPlayer("Hal", "Hal-pw")));
        assertNotEquals(first.getId(), second.getId());
        // The ids are sorted, so the check does not depend on the order getSavedGames returns.
        assertEquals(Arrays.asList(first.getId(), second.getId()), db.getSavedGames(owner).stream().map(AbstractGame::getId).sorted()
                .collect(Collectors.toList()));
    }

    @Test
    void loadGameOfAnUnknownIdIsNull()
    {
        // 9999 is taken as an id that no test reaches.
        assertNull(db.loadGame(9999));
    }

    @Test
    void onlyARegisteredPlayerWhoPlaysMaySaveAGame()
    {
        Player player = register("Ida");
        // Jon is registered but is not among the game's players.
        assertThrows(IllegalStateException.class, () -> db.saveGame(register("Jon"), new ExampleGame(player)));
        Player unregistered = new Player("Kim");
        // Kim was never registered, so his id is still -1.
        assertThrows(IllegalStateException.class, () -> db.saveGame(unregistered, new ExampleGame(unregistered)));
    }
}
