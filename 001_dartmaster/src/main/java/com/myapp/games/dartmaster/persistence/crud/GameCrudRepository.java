/*
 * Spring Data repository giving the basic create, read, update and delete calls for GameEntity
 * rows keyed by Integer id.
 */
package com.myapp.games.dartmaster.persistence.crud;

import com.myapp.games.dartmaster.persistence.entities.GameEntity;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GameCrudRepository
        extends CrudRepository<GameEntity, Integer>
{
}
