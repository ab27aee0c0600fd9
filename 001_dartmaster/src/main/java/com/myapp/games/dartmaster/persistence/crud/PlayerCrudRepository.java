/*
 * Spring Data repository for PlayerEntity rows keyed by Integer id, adding lookups by name that
 * ignore case and are derived from the method names.
 */
package com.myapp.games.dartmaster.persistence.crud;

import com.myapp.games.dartmaster.persistence.entities.PlayerEntity;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PlayerCrudRepository
        extends CrudRepository<PlayerEntity, Integer>
{
    /**
     * Returns an empty Optional when no name matches.
     */
    Optional<PlayerEntity> findByNameIgnoreCase(String name);

    void deleteByNameIgnoreCase(String name);

    PlayerEntity getByNameIgnoreCase(String username);

    PlayerEntity getById(int id);
}
