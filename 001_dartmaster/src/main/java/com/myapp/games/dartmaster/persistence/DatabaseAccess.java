/*
 * Keeps players and games as serialized byte blobs inside JPA entities, read and written through
 * two Spring Data repositories, with every public method running in a transaction. A negative
 * player or game id means the object has no row yet. createPlayer gives a player its id, and
 * getPlayer refuses any negative id, so registration must come before loading saved games or
 * saving. Saving a game writes its blob, copies the row id back into the object, and then rewrites
 * the owner's blob and last save date.
 */
package com.myapp.games.dartmaster.persistence;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.commons.SerializationHelper;
import com.myapp.games.dartmaster.persistence.crud.GameCrudRepository;
import com.myapp.games.dartmaster.persistence.crud.PlayerCrudRepository;
import com.myapp.games.dartmaster.persistence.entities.GameEntity;
import com.myapp.games.dartmaster.persistence.entities.PlayerEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.log4j.Logger;
import org.mindrot.jbcrypt.BCrypt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
@SuppressWarnings("deprecation")
public class DatabaseAccess
{

    private static final Logger logger = Logger.getLogger(DatabaseAccess.class);

    @Autowired
    private PlayerCrudRepository playerRepo;
    @Autowired
    private GameCrudRepository gameRepo;

    /**
     * The name lookup ignores case, so "bob" counts as taken once "Bob" is stored.
     */
    public boolean isUsernameTaken(String name)
    {
        Optional<PlayerEntity> player = playerRepo.findByNameIgnoreCase(name);
        return player.isPresent();
    }

    /**
     * Returns null when no name matches, when the row has no player bytes, or when the password is
     * wrong; otherwise returns the deserialized player with the row's id.
     */
    public Player loginPlayer(String name, String password)
    {
        Optional<PlayerEntity> pe = playerRepo.findByNameIgnoreCase(name);
        if (!pe.isPresent())
        {
            logger.warn("No player with name " + name + " found.");
            return null;
        }
        PlayerEntity playerEntity = pe.get();
        byte[] blob = playerEntity.getPlayerObject();
        if (blob == null || blob.length < 1)
        {
            logger.error("No player data stored for player entity " + playerEntity.getId() + ".");
            return null;
        }
        Object object = SerializationHelper.readBlobObject(blob);
        // checkpw reads the salt from the stored hash, so the plain password is checked against
        // the same salt used by createPlayer.
        boolean correctPw = BCrypt.checkpw(password, playerEntity.getPassword());
        if (!correctPw)
        {
            logger.info("Password mismatch for player " + name);
            return null;
        }
        Player player = (Player) object;
        // The blob written in createPlayer was serialized while the player's id was still
        // negative, so the id is taken from the row instead.
        player.setId(playerEntity.getId());
        return player;
    }

    /**
     * Returns null for an unknown id or an empty blob.
     */
    public AbstractGame loadGame(int id)
    {
        Optional<GameEntity> result = gameRepo.findById(id);
        if (!result.isPresent())
        {
            return null;
        }
        GameEntity gameEntity = result.get();
        byte[] blob = gameEntity.getGameObject();
        if (blob == null || blob.length < 1)
        {
            return null;
        }
        AbstractGame game = (AbstractGame) SerializationHelper.readBlobObject(blob);
        // A new game's blob is serialized before its row exists and so holds the old negative id;
        // the row id replaces it.
        game.setId(gameEntity.getId());
        return game;
    }

    /**
     * Throws IllegalStateException through getPlayer for a player that is unregistered or has no
     * row, and otherwise deserializes each owned game and gives it its row id.
     */
    public List<AbstractGame> getSavedGames(Player player)
    {
        PlayerEntity playerEntity = getPlayer(player);
        List<GameEntity> ownedGames = playerEntity.getOwnedGames();
        return ownedGames.stream().map(ge -> {
            byte[] blob = ge.getGameObject();
            AbstractGame gameObject = (AbstractGame) SerializationHelper.readBlobObject(blob);
            gameObject.setId(ge.getId());
            return gameObject;
        }).collect(Collectors.toList());
    }

    /**
     * Precondition: the player's id is negative. The id from the saved row is written back into
     * the player, so a second call for the same object throws.
     */
    public void createPlayer(Player player, String password)
    {
        if (player.getId() >= 0)
        {
            throw new IllegalStateException("player is already registered!");
        }
        PlayerEntity entity = new PlayerEntity();
        entity.setName(player.getName());
        // gensalt makes a new random salt, so the same password gives a different hash for each
        // player.
        String passwordHash = BCrypt.hashpw(password, BCrypt.gensalt());
        entity.setPassword(passwordHash);
        LocalDateTime now = LocalDateTime.now();
        entity.setLastSaveDate(now);
        entity.setRegistrationDate(now);
        byte[] blob = SerializationHelper.writeBlobObject(player);
        entity.setPlayerObject(blob);
        // save returns the stored entity, which carries the generated id.
        entity = playerRepo.save(entity);
        player.setId(entity.getId());
    }

    /**
     * Replaces the whole stored blob with the player's current state; the player must already be
     * registered.
     */
    public void savePlayer(Player player)
    {
        PlayerEntity playerEntity = getPlayer(player);
        playerEntity.setPlayerObject(SerializationHelper.writeBlobObject(player));
        playerEntity.setLastSaveDate(LocalDateTime.now());
        playerRepo.save(playerEntity);
    }

    /**
     * Each game is saved first, then the owner once, so the owner's blob and last save date are
     * written a single time for the batch.
     */
    public void saveGames(Player owner, Iterable<? extends AbstractGame> games)
    {
        games.forEach(g -> saveGameImpl(owner, g));
        savePlayer(owner);
    }

    public void saveGame(Player owner, AbstractGame game)
    {
        saveGameImpl(owner, game);
        savePlayer(owner);
    }

    /**
     * The owner must be one of the game's players. A game with a negative id gets a new row handed
     * to the owner's entity; any other id must already have a row, or IllegalStateException is
     * thrown.
     */
    public void saveGameImpl(Player owner, AbstractGame game)
    {
        if (!game.getPlayers().contains(owner))
        {
            throw new IllegalStateException(
                    "player " + owner.getName() + " saves a game without participating!");
        }
        GameEntity gameEntity;
        if (game.getId() < 0)
        {
            gameEntity = new GameEntity();
            getPlayer(owner).addOwnedGame(gameEntity);
        } else
        {

            gameEntity = gameRepo.findById(game.getId())
                    .orElseThrow(() -> new IllegalStateException("game with id not in db: " + game.getId()));

        }
        byte[] blob = SerializationHelper.writeBlobObject(game);
        gameEntity.setGameObject(blob);
        LocalDateTime now = LocalDateTime.now();
        gameEntity.setLastSaveDate(now);
        // The creation date is set only on the first save and kept on later ones.
        if (gameEntity.getCreationDate() == null)
        {
            gameEntity.setCreationDate(now);
        }
        gameEntity = gameRepo.save(gameEntity);
        // Copying the row id back makes the next save of this object take the update path.
        game.setId(gameEntity.getId());
    }

    /**
     * Throws IllegalStateException for a negative id and for an id with no row, so callers never
     * receive null.
     */
    private PlayerEntity getPlayer(Player player)
    {
        int playerId = player.getId();
        if (playerId < 0)
        {
            throw new IllegalStateException("Only registered players can save games.");
        }
        Optional<PlayerEntity> pe = playerRepo.findById(playerId);
        if (!pe.isPresent())
        {
            throw new IllegalStateException("Player " + playerId + " is unknown in the database");
        }
        return pe.get();
    }
}
