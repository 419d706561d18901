package game.unit;

import game.data.Army;
import game.data.Character;
import game.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import ralrarex.android.util.DataIO;

public final class Unit
{
    private static World world;
    private static Random random;

    public int mode;
    public int mode2;
    public int cityIndex;
    public float posX, posY;
    public int facing;
    private static final int DIR_DOWN=2;
    public int action;
    public int animFrame;
    public int animTime;
    public boolean active;
    private int stateTicks;

    public Character character;

    public int facing2;
    public int bodyIndex;
    public int capIndex;

    public int anchorX, anchorY,anchorH;

    public RouteNode location;
    public RouteNode goal;
    public RouteNode home;

    public Cell group;

    public int attackTicks;
    public Vector pending2;
    public Vector pending, queue;
    public Vector enemies = new Vector();
    public Vector animations = new Vector();

    public Unit linked;
    public Unit childUnit;
    public int cooldown;
    public int carried;
    public boolean looping;
    public boolean finished;
    public int cargo;
    public int maxValue;
    public int waitTicks;
    public int idleTicks;
    public int delay;
    public int[] path;

    public int[] actionKinds;
    public int[] actionArgs;
    public int[] actionExtras;

    public int historyCount, commandLog[][];

    public final void setState(int state)
    {
        animTime=0;
        if(state!=action)
            stateTicks=0;
        action = state;
    }

    private static final int COMMAND_TYPE_GOTO = 0;
    private static final int COMMAND_OP_WAIT = 5;
    private static final int COMMAND_OP_NOACTION = 10;
    private static final int COMMAND_OP_IDLE = 9;
    private static final int COMMAND_OP_DEACTIVATE = 8;

    private static final int COMMAND_OP_TRANSFER = 22;

    private static final int COMMAND_OP_RETURN = 26;

    public final void setPosition(int x, int y)
    {
        addCommand(x, y, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public final void setAnchor(int x, int y,int z)
    {
        anchorX=x;
        anchorY=y;
        anchorH=z;
    }

    public final void setBounds(int op,int battle,int axis,int bound)
    {
        addCommand(op, battle, axis, bound);
    }

    public final void insertCommand(int op,int battle,int axis,int bound,int offset)
    {
        insertCommandAt(op, battle, axis, bound, offset);
    }

    public final void spawn(int territoryType,boolean forced)
    {
        location=Unit.world.battles[attackTicks].layout.starts[0];
        posX=location.posX;
        posY=location.posY;
        facing=DIR_DOWN;
        active=true;
        cityIndex=attackTicks;

        release();
        clearHistory();

        queueCommand3(COMMAND_TYPE_GOTO,territoryType,0);

        int delay=Math.abs(random.nextInt()) % 20 + 5;
        if(forced)
        {
            setBounds(COMMAND_OP_TRANSFER,61,20,delay);
        } else {
            int size = World.sizeLabels[Math.abs(Unit.random.nextInt()) % World.sizeLabels.length];
            setBounds(COMMAND_OP_TRANSFER,size,20,delay);
        }
        setPosition(16,2);
        queueCommand(25);
    }

    public final void setTile(Character character)
    {
        this.character=character;
        facing2=this.character.effectiveCharm(false);
        bodyIndex=this.character.effectiveWit(false);
        boolean isSet=false;
        if(this.character.look!=null)
        {
            if(this.character.look.hairIndex!=-1)
            {
                facing2=this.character.look.hairIndex;
                isSet=true;
            }
            if(this.character.look.faceIndex!=-1)
            {
                bodyIndex = this.character.look.faceIndex;
                isSet=true;
            }
        }
        if(!isSet)
        {
            if(this.character.recentMessages.size()>0)
            {
                int seed = this.character.recentMessages.size();
                seed=Math.abs(Unit.random.nextInt()) % seed;
                Army cloner=(Army )((Object[] )this.character.recentMessages.elementAt(seed))[0];
                if(cloner.powerC!=-1)
                    facing2=cloner.powerC;
                else
                    facing2=this.character.effectiveCharm(false);
                if(cloner.hpA!=-1)
                    bodyIndex = cloner.hpA;
                else
                    bodyIndex=this.character.effectiveWit(false);
            }
        }
        capIndex=this.character.effectiveFocus(false);
    }

    public final void enterCell(Cell agent)
    {
        cityIndex =pickRandomActiveUnit();
        if(Unit.world.getStatA()==3)
        {
            if(character.age==0) animFrame = 111;
            else animFrame = 110;
        }
        queueCommand(COMMAND_OP_WAIT);
        setPosition(1,character.getTaskTarget());
        queueCommand(COMMAND_OP_NOACTION);
        queueCommand(COMMAND_OP_IDLE);
        queueCommand(COMMAND_OP_DEACTIVATE);
        setPosition(1,character.getTaskTarget());
        if(agent!=null)
        {
            setBounds(COMMAND_OP_RETURN,agent.battle.index,agent.col,agent.row);
        }
        queueCommand(3);

        if(Math.abs(Unit.random.nextInt()) % 2 == 0)
        {
            int livery = Unit.world.getLevelLimit();
            int sliderPos = Math.abs(Unit.random.nextInt());
            int size = World.socksPalette[livery][sliderPos % World.socksPalette[livery].length];
            int delay = Math.abs(Unit.random.nextInt()) % 40 + 10;
            setBounds(COMMAND_OP_TRANSFER,size,20,delay);
        }
    }

    public final void readState(InputStream in)
    {
        int a,b,x,y;
        try {
            int cityIndex2=DataIO.readShort(in);
            setTile(world.agents[cityIndex2]);
            mode2=DataIO.readBytes(in,1)[0];
            cityIndex=DataIO.readBytes(in,1)[0];
            int battle=DataIO.readBytes(in,1)[0];
            attackTicks = battle;
            posX=Float.intBitsToFloat(DataIO.readInt(in));
            posY=Float.intBitsToFloat(DataIO.readInt(in));
            facing=DataIO.readBytes(in,1)[0];

            action=DataIO.readShort(in);
            animTime=DataIO.readInt(in);
            active=DataIO.readBoolean(in);
            facing2 = DataIO.readShort(in);
            bodyIndex = DataIO.readShort(in);
            capIndex = DataIO.readShort(in);
            animFrame=DataIO.readShort(in);
            anchorX=DataIO.readShort(in);
            anchorY = DataIO.readShort(in);
            anchorH=DataIO.readShort(in);

            battle=DataIO.readInt(in);
            x=DataIO.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                location=world.battles[(int )cityIndex].graph.findNode(battle,x);

            battle=DataIO.readInt(in);
            x=DataIO.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                goal=world.battles[(int )cityIndex].graph.findNode(battle,x);

            battle=DataIO.readInt(in);
            x=DataIO.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                home=world.battles[(int )cityIndex].graph.findNode(battle,x);

            battle=DataIO.readBytes(in,1)[0];
            x=DataIO.readBytes(in,1)[0];
            y=DataIO.readBytes(in,1)[0];
            if(x!=-1 && y!=-1)
                group=world.battles[battle].cells[y][x];

            battle=DataIO.readBytes(in,1)[0];
            for(x=0;x<battle;x++)
            {
                a=DataIO.readBytes(in,1)[0];
                b=DataIO.readBytes(in,1)[0];
                y=DataIO.readBytes(in,1)[0];
                Cell newQueue;
                newQueue=world.battles[a].cells[y][b];
                queue.addElement(newQueue);
            }

            x=DataIO.readBytes(in,1)[0];
            animations = new Vector();
            for(int i=0;i<x;i++)
            {
                y=DataIO.readShort(in);
                b=DataIO.readShort(in);
                RouteNode neighbour=world.battles[(int )cityIndex].graph.findNode(y,b);
                if(neighbour!=null){
                    animations.addElement(neighbour);
                }
            }
            cooldown = DataIO.readInt(in);
            finished = DataIO.readBoolean(in);

            a=DataIO.readShort(in);
            if(a>commandLog.length)
            {
                commandLog=new int[128][4];
            }

            for(int i=0;i<a;i++)
            {
                x=DataIO.readShort(in);
                int tmp[]=new int[x];
                for(int j=0;j<tmp.length;j++)
                    tmp[j]=DataIO.readInt(in);
                setBounds(tmp[0],tmp[1],tmp[2],tmp[3]);
            }

            b=DataIO.readByte(in);

            for(int i=0;i<b;i++)
            {
                actionKinds[i] = DataIO.readByte(in);
                actionArgs[i] = DataIO.readInt(in);
                actionExtras[i] = DataIO.readInt(in);
            }
            if(mode2==0){

                b=DataIO.readByte(in);

                for(int i=0;i<b;i++)
                {
                    a=DataIO.readShort(in);
                    x=DataIO.readShort(in);
                    y=DataIO.readInt(in);
                    Army army=world.armies[a];
                    if(army!=null)
                        pending.addElement(new Transfer(this,army, x,y));
                }
                a=DataIO.readShort(in);
                if( a>=0 && a<world.events2.size() )
                    linked = (Unit )world.events2.elementAt(a);
                a=DataIO.readShort(in);
                if( a>=0 && a<world.events2.size() )
                    childUnit = (Unit )world.events2.elementAt(a);
                cargo = DataIO.readByte(in);
                maxValue=DataIO.readInt(in);
            }
            if(mode2==0 || mode2==1 || mode2==4){
                mode=DataIO.readByte(in);

                delay=DataIO.readShort(in);
            }
            if(mode2==0 || mode2==1)
            {
                a=DataIO.readShort(in);
                for(int i=0;i<a;i++)
                {
                    // battle index, column and row packed into one int
                    int packed=DataIO.readInt(in);
                    Cell neighbour=world.battles [(packed>>16)&255].cells [packed&255][(packed>>8)&255];
                    pending2.addElement(neighbour);
                }
            }
            if(mode2==1)
            {
                carried = DataIO.readInt(in);
                looping = DataIO.readBoolean(in);
                waitTicks = DataIO.readInt(in);
                idleTicks = DataIO.readInt(in);
            }
            if(mode2==1 || mode2==3)
            {
                x=DataIO.readInt(in);
                if(x!=Integer.MAX_VALUE)
                {
                    DataIO.readInt(in);
                    a=DataIO.readInt(in);
                    b=DataIO.readInt(in);
                    y=DataIO.readInt(in);
                    if(a!=Integer.MAX_VALUE && a>=0)
                        path = world.battles[a].getCellValues(b, y);
                }
            }

            if(mode2==3)
            {
                capIndex = world.agents[2].capIndex;
                facing2 = world.agents[2].facing2;
                bodyIndex = world.agents[2].bodyIndex;
            }
            else if(mode2==1){
                if(character.age == 0) facing2 = 80;
                else facing2 = 81;
                bodyIndex = -1;
                capIndex = character.effectiveFocus(true);
            }
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    public final void writeState(OutputStream out)
            throws IOException
    {

        int i,a,b;

        DataIO.writeShort(out,(short )character.personId);
        out.write((byte)mode2);
        out.write((byte)cityIndex);
        out.write((byte)attackTicks);

        DataIO.writeFloat(out,posX);
        DataIO.writeFloat(out,posY);
        out.write((byte)facing);
        DataIO.writeShort(out,(short )action);
        DataIO.writeInt(out, animTime);
        DataIO.writeBoolean(out, active);
        DataIO.writeShort(out, (short )facing2);
        DataIO.writeShort(out, (short )bodyIndex);
        DataIO.writeShort(out, (short )(capIndex));
        DataIO.writeShort(out,(short )animFrame);
        DataIO.writeShort(out,(short )anchorX);
        DataIO.writeShort(out,(short )anchorY);
        DataIO.writeShort(out,(short )anchorH);
        DataIO.writeInt(out,location==null? Integer.MAX_VALUE : location.posX);
        DataIO.writeInt(out,location==null? Integer.MAX_VALUE : location.posY);
        DataIO.writeInt(out,goal==null? Integer.MAX_VALUE : goal.posX);
        DataIO.writeInt(out,goal==null? Integer.MAX_VALUE : goal.posY);
        DataIO.writeInt(out,home==null? Integer.MAX_VALUE : home.posX);
        DataIO.writeInt(out,home==null? Integer.MAX_VALUE : home.posY);
        if(group!=null)
        {
            out.write((byte)group.battle.index);
            out.write((byte)group.col);
            out.write((byte)group.row);
        }
        else
        {
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
        }
        out.write((byte)queue.size());
        for(i=0;i<queue.size();i++)
        {
            Cell neighbour=(Cell )queue.elementAt(i);
            out.write((byte)neighbour.battle.index);
            out.write((byte)neighbour.col);
            out.write((byte)neighbour.row);
        }
        out.write((byte)animations.size());
        {
            for(i=0;i<animations.size();i++)
            {
                RouteNode n=(RouteNode )animations.elementAt(i);
                DataIO.writeShort(out,(short )n.posX);
                DataIO.writeShort(out,(short )n.posY);
            }
        }
        DataIO.writeInt(out, cooldown);
        DataIO.writeBoolean(out, finished);
        DataIO.writeShort(out,(short )historyCount);
        for(a=0;a<historyCount;a++)
        {
            int tmp[]=commandLog[a];
            DataIO.writeShort(out,(short )tmp.length);
            for(b=0;b<tmp.length;b++)
                DataIO.writeInt(out,tmp[b]);
        }
        a=0;
        for(i=0;i<actionKinds.length;i++)
        {
            if(actionKinds[i]!=-1)
                a++;
            else break;
        }
        out.write((byte)a);
        for(i=0;i<a;i++)
        {
            out.write((byte)actionKinds[i]);
            DataIO.writeInt(out,actionArgs[i]);
            DataIO.writeInt(out,actionExtras[i]);
        }
        if(mode2==0)
        {

            out.write((byte)pending.size());
            for(i=0;i<pending.size();i++)
            {
                Transfer e=(Transfer )pending.elementAt(i);
                DataIO.writeShort(out,(short )e.target.kind);
                DataIO.writeShort(out,(short )e.amount);
                DataIO.writeInt(out,e.delay);
            }
            DataIO.writeShort(out, (short )(linked==null? Integer.MAX_VALUE : world.indexOfTarget(linked)));
            DataIO.writeShort(out, (short )(childUnit==null? Integer.MAX_VALUE : world.indexOfTarget(childUnit)));
            out.write((byte)cargo);
            DataIO.writeInt(out,maxValue);
        }
        if(mode2==0 || mode2==1 || mode2==4)
        {
            out.write((byte)mode);
            DataIO.writeShort(out,(short )delay);
        }
        if(mode2==0 || mode2==1){

            DataIO.writeShort(out,(short )pending2.size());
            for(i=0;i<pending2.size();i++)
            {
                Cell nem=(Cell )pending2.elementAt(i);
                // battle index, column and row packed into one int
                DataIO.writeInt(out,(nem.battle.index<<16) | (nem.col<<8) | nem.row);
            }
        }

        if(mode2==1)
        {
            DataIO.writeInt(out,carried);
            DataIO.writeBoolean(out,looping);
            DataIO.writeInt(out,waitTicks);
            DataIO.writeInt(out,idleTicks);
        }
        if(mode2==1 || mode2==3)
        {
            if(path==null)
                DataIO.writeInt(out,Integer.MAX_VALUE);

            else
            {
                DataIO.writeInt(out,path.length);

                for(i=0;i<path.length;i++)
                {
                    DataIO.writeInt(out,path[i]);
                }
            }

        }
    }

}
