package com.myapp.games.dartmaster.example;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;

import java.util.Arrays;

import javax.persistence.Entity;

/**
 * A small concrete game for the example and the tests. The dart program's real games are not
 * part of this code.
 */
@Entity
public class ExampleGame extends AbstractGame
{
    private static final long serialVersionUID = 1L;

    private int score;

    protected ExampleGame()
    {

    }

    public ExampleGame(Player... players)
    {
        getPlayers().addAll(Arrays.asList(players));
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }
}
