/*
 * A streamable snapshot of a service thread's name, ID and alive flag. write and read use the same
 * field order, string then int then boolean, and the stream constructor rebuilds a status by
 * calling read.
 */
package com.lanrevel.threads;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

public class FevServiceThreadStatus extends FevObject implements FevStreamable
  { private String description;
    private int threadID;
    private boolean alive;

    public FevServiceThreadStatus(String description,int threadID,boolean alive)
      { this.description = description;
        this.threadID = threadID;

        this.alive = alive;
      }

    public boolean isAlive()
      { return (alive);
      }

    public String getDescription()
      { return (description);
      }

    public int getThreadID()
      { return (threadID);
      }

    /**
     * Description is right-aligned in 30 characters and the ID in 5; a live thread "worker" with
     * ID 12 gives "worker" padded to 30 characters, then "   12" and "true", each after one space.
     */
    public String dump()
      { return (String.format("%30s %5d %s",getDescription(),getThreadID(),isAlive()));
      }

    public void write(FevOutputStream out)
      throws FevStreamException
      { out.writeString(description);
        out.writeInt(threadID);
        out.writeBoolean(alive);
      }

    public void read(FevInputStream in)
      throws FevStreamException
      { description = in.readString();
        threadID = in.readInt();
        alive = in.readBoolean();
      }

    public FevServiceThreadStatus(FevInputStream in)
      throws FevStreamException
      { read(in);
      }
  }
