/*
 * Runs both data layers end to end and prints each result under a numbered label. main starts the
 * Spring context, checks that all four repositories exist, then calls runDatabaseAccess on the
 * blob-based DatabaseAccess and runDatabaseAccess2 on the mapped DatabaseAccess2. The second part
 * uses one TransactionTemplate: steps that need managed players and games run inside a unit of
 * work, and the others run outside it, so they pass detached objects from call to call. Calls
 * expected to fail go through error, so their exception is printed instead of stopping the run.
 */
package com.myapp.games.dartmaster.example;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.commons.SerializationHelper;
import com.myapp.games.dartmaster.persistence.DatabaseAccess;
import com.myapp.games.dartmaster.persistence.crud.GameCrudRepository;
import com.myapp.games.dartmaster.persistence.crud.PlayerCrudRepository;
import com.myapp.games.dartmaster.v2.persistence.DatabaseAccess2;
import com.myapp.games.dartmaster.v2.persistence.Profile;
import com.myapp.games.dartmaster.v2.persistence.crud.GameCrudRepo2;
import com.myapp.games.dartmaster.v2.persistence.crud.PlayerCrudRepo2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Does the web application's part: starts the data layer on an embedded H2 database and runs
 * every job of DatabaseAccess and DatabaseAccess2 on players and games it makes.
 */
@SpringBootApplication(scanBasePackageClasses = { com.myapp.games.dartmaster.persistence.SpringComponentMarker.class,
        com.myapp.games.dartmaster.v2.persistence.SpringComponentMarker.class })
@EnableJpaRepositories(basePackageClasses = { com.myapp.games.dartmaster.persistence.crud.EnableJpaRepositoriesMarker.class,
        com.myapp.games.dartmaster.v2.persistence.crud.EnableJpaRepositoriesMarker.class })
@EntityScan(basePackageClasses = AbstractGame.class)
public class DartmasterExample
{
    public static void main(String[] args)
    {
        // The try-with-resources block closes the context when the run ends or throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(DartmasterExample.class, args))
        {
            for (Class<?> repo : Arrays.asList(PlayerCrudRepository.class, GameCrudRepository.class, PlayerCrudRepo2.class,
                    GameCrudRepo2.class))
            {
                // getBean throws when no bean of the type exists, so a missing repository stops
                // the run here and each printed line reads true.
                show("repository started", repo.getSimpleName() + ": " + (context.getBean(repo) != null));
            }
            runDatabaseAccess(context.getBean(DatabaseAccess.class), context.getBean(PlayerCrudRepository.class),
                    context.getBean(GameCrudRepository.class));
            runDatabaseAccess2(context.getBean(DatabaseAccess2.class), context.getBean(TransactionTemplate.class));
        }
    }

    private static void runDatabaseAccess(DatabaseAccess db, PlayerCrudRepository playerRepo, GameCrudRepository gameRepo)
    {
        show("1 isUsernameTaken(Ann) before", db.isUsernameTaken("Ann"));
        Player ann = new Player("Ann");
        db.createPlayer(ann, "secret");
        // The name is asked for in upper case after registering as Ann, so a true result shows
        // that the name check ignores case.
        show("1 isUsernameTaken(ANN) after", db.isUsernameTaken("ANN"));
        show("2 createPlayer(Ann): id", ann.getId());
        // Ann already has an id, so a second createPlayer is refused; the tests expect
        // IllegalStateException.
        show("2 createPlayer(Ann) again", error(() -> db.createPlayer(ann, "secret")));
        Player bob = new Player("Bob");
        db.createPlayer(bob, "bobpw");
        Player login = db.loginPlayer("Ann", "secret");
        show("3 loginPlayer(Ann, right password)", login.getName() + " id " + login.getId());
        show("3 loginPlayer(Ann, wrong password)", db.loginPlayer("Ann", "wrong"));
        show("3 loginPlayer(Zed, unknown)", db.loginPlayer("Zed", "secret"));
        // Reads the stored blob straight from the repository; comparing its player id before and
        // after savePlayer shows whether the blob was rewritten from the current object.
        show("4 id in Ann's blob before savePlayer", blobId(playerRepo, ann));
        db.savePlayer(ann);
        show("4 id in Ann's blob after savePlayer", blobId(playerRepo, ann));

        ExampleGame game = new ExampleGame(ann, bob);
        db.saveGame(ann, game);
        // Printing the row count next to the id lets the next saves show that saving the same game
        // again updates its row instead of adding one.
        show("5 saveGame(new game): id", game.getId() + ", games stored " + gameRepo.count());
        game.setScore(301);
        db.saveGame(ann, game);
        show("5 saveGame(same game again): id", game.getId() + ", games stored " + gameRepo.count());
        ExampleGame second = new ExampleGame(ann);
        ExampleGame third = new ExampleGame(ann, bob);
        db.saveGames(ann, Arrays.asList(second, third));
        show("5 saveGames(two games): ids", second.getId() + ", " + third.getId() + ", games stored " + gameRepo.count());
        // A game loaded in an earlier call is saved again; its id and the count should stay as
        // before.
        AbstractGame loaded = db.loadGame(game.getId());
        db.saveGame(ann, loaded);
        show("5 saveGame(loaded game): id", loaded.getId() + ", games stored " + gameRepo.count());
        Player carl = new Player("Carl");
        db.createPlayer(carl, "carlpw");
        // Carl is registered but is not among the game's players, so the save is refused.
        show("5 saveGame(owner not playing)", error(() -> db.saveGame(carl, new ExampleGame(ann))));
        Player dan = new Player("Dan");
        // Dan was never registered, so he has no id and the save is refused.
        show("5 saveGame(unregistered owner)", error(() -> db.saveGame(dan, new ExampleGame(dan))));

        ExampleGame reloaded = (ExampleGame) db.loadGame(game.getId());
        show("6 loadGame(" + game.getId() + "): score, players", reloaded.getScore() + ", " + names(reloaded));
        // 9999 is taken as an unused id, and loadGame returns null for it.
        show("6 loadGame(9999)", db.loadGame(9999));
        show("7 getSavedGames(Ann): ids", ids(db.getSavedGames(ann)));
    }

    private static void runDatabaseAccess2(DatabaseAccess2 db, TransactionTemplate tx)
    {
        // The name is padded and in upper case; the second layer trims and lower-cases names
        // before comparing, as the tests show with " Cy" stored as "cy".
        show("8 isUsernameTaken(' BOB ') before", db.isUsernameTaken(" BOB "));
        int bobId = db.createPlayer("Bob", "bobpw").getId();
        show("8 isUsernameTaken(' BOB ') after", db.isUsernameTaken(" BOB "));
        Profile bobProfile = db.loadPlayerProfile(bobId);
        // The profile's password field holds the BCrypt hash of the password given at creation.
        show("9 createPlayer(Bob): id, unique name, hash", bobId + ", " + bobProfile.getUniqueName() + ", " + bobProfile.getPassword());
        int cyId = db.createPlayer("Cy", "cypw").getId();
        int deeId = db.createPlayer("Dee", "deepw").getId();
        show("10 loginPlayer(' Bob ', right password)", db.loginPlayer(" Bob ", "bobpw").getName());
        show("10 loginPlayer(Bob, wrong password)", db.loginPlayer("Bob", "wrong"));
        show("10 loginPlayer(Zed, unknown)", db.loginPlayer("Zed", "bobpw"));
        show("11 savePlayer(Bob)", db.savePlayer(db.loadPlayer(bobId)).getName());
        show("11 savePlayer(unregistered)", error(() -> db.savePlayer(new Player("Eve"))));

        // The players are loaded and the game is saved in one transaction, so the game refers to
        // managed players, and the id, owner and dates that saveGame sets are visible on return.
        int gameId = tx.execute(s -> {
            Player bob = db.loadPlayer(bobId);
            Player cy = db.loadPlayer(cyId);
            ExampleGame game = new ExampleGame(bob, cy);
            game.setScore(501);
            db.saveGame(bob, game);
            show("12 saveGame(new game): id, owner, created, saved", game.getId() + ", " + game.getOwner().getName() + ", "
                    + game.getCreationDate() + ", " + game.getLastSaveDate());
            // Every player of the game, owner or not, gets the game's last save date in his
            // profile.
            show("12 profiles' last save dates", db.loadPlayerProfile(bobId).getLastSaveDate() + ", " + db.loadPlayerProfile(cyId)
                    .getLastSaveDate());
            return game.getId();
        });
        // A failed save marks its unit of work for rollback, so each runs in a unit of its own.
        show("12 saveGame(Dee, not playing)", error(() -> tx.executeWithoutResult(s -> db.saveGame(db.loadPlayer(deeId), db.loadGame(
                gameId)))));
        // Cy plays in the game but does not own it, and that is refused as well.
        show("12 saveGame(Cy, playing, not owning)", error(() -> tx.executeWithoutResult(s -> db.saveGame(db.loadPlayer(cyId), db
                .loadGame(gameId)))));
        // Each call below runs in its own transaction, so the game and Bob are detached.
        ExampleGame loaded = (ExampleGame) db.loadGame(gameId);
        loaded.setScore(180);
        // Neither the game nor Bob is managed here, so this step saves detached objects; the
        // reload then shows 180.
        db.saveGame(db.loadPlayer(bobId), loaded);
        show("12 saveGame(game and owner from earlier calls): score", ((ExampleGame) db.loadGame(gameId)).getScore());
        // Both new games are saved with one saveGames call, and their ids are set on return.
        tx.executeWithoutResult(s -> {
            Player bob = db.loadPlayer(bobId);
            ExampleGame second = new ExampleGame(bob);
            ExampleGame third = new ExampleGame(bob, db.loadPlayer(cyId));
            db.saveGames(bob, Arrays.asList(second, third));
            show("13 saveGames(two games): ids", second.getId() + ", " + third.getId());
        });
        tx.executeWithoutResult(s -> {
            ExampleGame game = (ExampleGame) db.loadGame(gameId);
            show("14 loadGame(" + gameId + "): score, players", game.getScore() + ", " + names(game));
            show("14 getSavedGames(Bob): ids", ids(db.getSavedGames(db.loadPlayer(bobId))));
            show("14 loadGame(9999)", db.loadGame(9999));
            show("15 loadPlayer(" + bobId + ")", db.loadPlayer(bobId).getName());
            show("15 loadPlayerProfile(" + bobId + ")", db.loadPlayerProfile(bobId).getUniqueName());
            // Unknown ids give null for both the player and the profile.
            show("15 loadPlayer(9999), loadPlayerProfile(9999)", db.loadPlayer(9999) + ", " + db.loadPlayerProfile(9999));
        });
        // Cy plays in the game without owning it; deleting him takes him off its players and keeps
        // the game.
        db.deletePlayer(db.loadPlayer(cyId));
        show("16 after deletePlayer(Cy): Cy, players of game " + gameId, db.loadPlayer(cyId) + ", " + names(db.loadGame(gameId)));
        // Bob owns the game, so deleting him also removes the game and his profile, and all three
        // print null.
        db.deletePlayer(db.loadPlayer(bobId));
        show("16 after deletePlayer(Bob): player, profile, game", db.loadPlayer(bobId) + ", " + db.loadPlayerProfile(bobId) + ", "
                + db.loadGame(gameId));
    }

    private static Integer blobId(PlayerCrudRepository playerRepo, Player player)
    {
        // get() throws NoSuchElementException when no row has the player's id, so the player must
        // be registered first.
        byte[] blob = playerRepo.findById(player.getId()).get().getPlayerObject();
        return ((Player) SerializationHelper.readBlobObject(blob)).getId();
    }

    private static String ids(List<AbstractGame> games)
    {
        return games.stream().map(g -> String.valueOf(g.getId())).collect(Collectors.joining(", "));
    }

    private static String names(AbstractGame game)
    {
        return game.getPlayers().stream().map(Player::getName).collect(Collectors.joining(" and "));
    }

    // Only RuntimeException is caught; the result is the exception's simple class name and
    // message, or "no error" when the job completes.
    private static String error(Runnable job)
    {
        try
        {
            job.run();
            return "no error";
        } catch (RuntimeException e)
        {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    private static void show(String job, Object result)
    {
        System.out.println(">> " + job + " -> " + result);
    }
}
