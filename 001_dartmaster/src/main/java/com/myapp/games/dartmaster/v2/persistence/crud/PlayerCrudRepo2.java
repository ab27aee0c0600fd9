/*
 * Spring Data repository for Player entities keyed by Integer id; Spring Data derives the queries
 * of its declared methods from their names, matching names case-insensitively.
 */
package com.myapp.games.dartmaster.v2.persistence.crud;

import com.myapp.games.dartmaster.Player;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface providing CRUD operations for {@link Player} objects.
 */
@Repository
public interface PlayerCrudRepo2 extends CrudRepository<Player, Integer> {
    
    /**
     * Returns an empty Optional when no player name matches.
     */
    Optional<Player> findByNameIgnoreCase(final String name);
    
    void deleteByNameIgnoreCase(final String name);
    
    Player getByNameIgnoreCase(final String name);
    
    Player getById(final int id);
}
