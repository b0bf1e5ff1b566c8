/*
 * Builds instances of one mutable record type whose layout depends on a numeric type id. Every
 * constructor first calls Alloc.emit with an id and three further numbers, then fills the public
 * slots, ints and shortSlots arrays directly or through helpers in Alloc, Setup, Env and Lib. Most
 * overloads choose a branch from a trailing tag, and tags with no branch fall through to a default
 * id. Several tags share one branch and then record the group's id rather than the caller's tag.
 * Some branches build child objects recursively and write into shared objects reached through
 * Lib.current, Env.lookupTop and Env.lookupNil. Equality and hashing look at byte content only for
 * objects of kind 0x38, and use identity for all others.
 */
import java.io.InputStream;
import java.util.Vector;

public final class Insn
{
  /**
   * Only equals reads this field directly; no constructor in this class assigns it.
   */
  public short kind;
  public short flags;
  public short state;
  public short level;
  public short mode;
  public short extra;
  public short limit;
  public short width;
  public short height;
  /**
   * These three arrays are never allocated in this class, and each constructor indexes them only
   * after its Alloc.emit call, so that call must leave them non-null and long enough for the
   * indexes the branch writes.
   */
  public short[] shortSlots;
  public int[] ints;
  /**
   * Entries hold mixed types (Insn, Insn[], int[], short[], byte[], String, Vector, InputStream)
   * and are read back by casting, so the type at an index depends on which branch built the
   * object.
   */
  public Object[] slots;

  public final boolean equals(Object object)
  {
    // For kind 0x38 the other object must be an Insn whose kind Lib.sameKind matches to 0x38, and
    // then Lib.sameContent decides; a null or non-Insn argument gives false. All other kinds fall
    // back to identity from Object.equals.
    if(kind==0x38)
      return (object instanceof Insn && Lib.sameKind(((Insn)object).kind,(short)0x38) ? Lib.sameContent((Insn)object,this) : false);
    else
      return super.equals(object);
  }

  public final int hashCode()
  {
    // Content hashing applies only when the kind matches 0x38 and slot 0 really holds a byte
    // array; any other object gets the identity hash, which pairs with the identity-based equals
    // for those kinds.
    if(Lib.sameKind(kind,(short)0x38) && slots!=null && slots[0] instanceof byte[])
    {
      byte[] bytes=(byte[])slots[0];
      int h=1;
      // Only the first Lib.byteLength(bytes) entries are hashed, which need not be the whole
      // array.
      int n=Lib.byteLength(bytes);
      // Polynomial hash over signed bytes starting from 1: for bytes {1, 2}, h goes 1, then
      // 31*1+1=32, then 31*32+2=994. A negative byte lowers the sum, and int overflow wraps
      // without error.
      for(int q=0;q < n;q++)
        h=31*h+bytes[q];
      return h;
    }
    return super.hashCode();
  }

  // The last argument selects the type id that is built.
  public Insn(int sz,int cv,int tag)
  {
    // In every branch except 13 and 35, sz goes to ints[0] and cv to ints[1]; tag 13 stores cv in
    // ints[0] and uses sz as an array length, and tag 35 hands both to Alloc.emitPair.
    switch(tag)
    {
      case 13:
        {
          Alloc.emit((short)13,1,0,2,this);
          slots[0]=null;
          ints[0]=cv;
          // A zero sz leaves slot 0 null instead of allocating an empty array; a negative sz
          // throws NegativeArraySizeException.
          if(sz!=0)
            slots[0]=new int[sz];
          return;
        }
      case 20:
        {
          Alloc.emit((short)20,13,0,7,this);
          // Lib.resetFields runs before the ints writes, so the values written afterwards are the
          // ones left; bit 32 is OR-ed into ints[3] so bits already present survive.
          Lib.resetFields(this);
          ints[6]=1;
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          state=1;
          return;
        }
      case 35:
        {
          Alloc.emit((short)35,14,0,8,this);
          // Both values go through Alloc.emitPair with a count of 3 rather than direct ints
          // writes; slot 6 then gets a child built with tag 8.
          Alloc.emitPair(sz,cv,3,this);
          slots[13]=null;
          slots[13]=new Insn[2];
          slots[6]=new Insn(8);
          return;
        }
      case 49:
        {
          Alloc.emit((short)49,14,0,8,this);
          Lib.resetFields(this);
          // ints[7] is fixed at 5000 and ints[6] at 1; unlike tag 20, no bit is OR-ed into
          // ints[3].
          ints[7]=5000;
          ints[0]=sz;
          ints[1]=cv;
          ints[6]=1;
          return;
        }
      case 63:
        {
          Alloc.emit((short)63,21,0,8,this);
          Setup.setKind(1,this);
          // Slots 16, 17 and 18 are each cleared and then given a four-entry Insn array whose
          // entries start null.
          slots[18]=null;
          slots[16]=null;
          slots[17]=null;
          slots[18]=new Insn[4];
          slots[16]=new Insn[4];
          slots[17]=new Insn[4];
          // Slot 13 gets a child from the tag-69 list branch, and Lib.linkChildren runs last,
          // after both values and all three arrays are in place.
          slots[13]=new Insn(69);
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          Lib.linkChildren(this,(Insn)slots[13]);
          return;
        }
      case 99:
        {
          Alloc.emit((short)99,18,0,8,this);
          Setup.setKind(1,this);
          slots[17]=null;
          slots[14]=null;
          slots[15]=null;
          // One nine-entry and two 45-entry Insn arrays, all with null entries.
          slots[17]=new Insn[9];
          slots[14]=new Insn[45];
          slots[15]=new Insn[45];
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          return;
        }
      case 107:
        {
          Alloc.emit((short)107,13,0,8,this);
          // Setup.setKind receives 3 here, where most neighbouring branches pass 1; slot 6 holds a
          // child built with tag 8.
          Setup.setKind(3,this);
          ints[0]=sz;
          ints[1]=cv;
          slots[6]=new Insn(8);
          return;
        }
      case 113:
        {
          Alloc.emit((short)113,13,0,8,this);
          // The plainest layout: setKind(0) and the two values, with nothing OR-ed into ints[3].
          Setup.setKind(0,this);
          ints[0]=sz;
          ints[1]=cv;
          return;
        }
      case 120:
        {
          Alloc.emit((short)120,15,0,8,this);
          Setup.setKind(1,this);
          slots[14]=null;
          slots[14]=new Insn[7];
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          return;
        }
      case 132:
        {
          Alloc.emit((short)132,13,0,8,this);
          Setup.setKind(1,this);
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          return;
        }
      case 182:
        {
          // The last emit number is 9 here instead of the 8 used by its neighbours; slot 13 is
          // cleared and slot 6 gets a tag-8 child.
          Alloc.emit((short)182,15,0,9,this);
          Setup.setKind(1,this);
          slots[13]=null;
          ints[0]=sz;
          ints[3]|=32;
          ints[1]=cv;
          slots[6]=new Insn(8);
          return;
        }
      case 188:
        {
          // Same writes as tag 20 apart from order, except that state is not set and the id
          // recorded is 188.
          Alloc.emit((short)188,13,0,7,this);
          Lib.resetFields(this);
          ints[6]=1;
          ints[0]=sz;
          ints[1]=cv;
          ints[3]|=32;
          return;
        }
    }
    // Fallback for any tag without a branch: records id 98 and passes sz, cv and a count of 0 to
    // Alloc.emitPair, so an unknown tag still yields an object rather than an error.
    Alloc.emit((short)98,13,0,8,this);
    Alloc.emitPair(sz,cv,0,this);
  }

  /**
   * The tag alone picks the layout. For grouped case labels the id passed to Alloc.emit is the
   * group's, so new Insn(60) records 86. Unlisted tags fall through to id 192 with an int array
   * from Alloc.allocIntArray.
   */
  public Insn(int tag)
  {
    switch(tag)
    {
      case 1:
        {
          Alloc.emit((short)1,0,0,0,this);
          return;
        }
      case 2:
        {
          Alloc.emit((short)2,2,0,0,this);
          return;
        }
      case 3:
        {
          Alloc.emit((short)3,4,0,0,this);
          // Slots 0 to 3 each receive a tag-56 byte-string child built from the encoded literal
          // text.
          slots[1]=new Insn(Alloc.encodeString("static"),56);
          slots[3]=new Insn(Alloc.encodeString("wap"),56);
          slots[2]=new Insn(Alloc.encodeString("wapstatic"),56);
          new Insn(Alloc.encodeString(""),56);
          slots[0]=new Insn(Alloc.encodeString("NULL"),56);
          return;
        }
      case 4:
      case 60:
      case 86:
      case 149:
      case 152:
      case 155:
      case 159:
      case 175:
      case 189:
        {
          // Nine tags share this body and all record id 86; the remaining setup is done by
          // Setup.initNode.
          Alloc.emit((short)86,6,0,4,this);
          Setup.initNode(this);
          return;
        }
      case 5:
        {
          // Slot 0 starts as a five-element short array, with ints[1]=10 and ints[2]=0 set before
          // Setup.initArray runs on the object.
          Alloc.emit((short)5,1,0,3,this);
          slots[0]=null;
          slots[0]=new short[5];
          ints[1]=10;
          ints[2]=0;
          Setup.initArray(this);
          return;
        }
      case 6:
      case 29:
      case 46:
      case 58:
      case 84:
      case 87:
      case 115:
      case 154:
      case 172:
      case 191:
        {
          // Ten tags share this empty layout under id 191.
          Alloc.emit((short)191,0,0,0,this);
          return;
        }
      case 8:
        {
          Alloc.emit((short)8,3,0,0,this);
          return;
        }
      case 11:
        {
          Alloc.emit((short)11,5,0,8,this);
          slots[1]=null;
          slots[0]=null;
          slots[3]=null;
          slots[4]=null;
          slots[2]=null;
          // Each of slots 0 to 4 gets its own four-element int array, so writes through one never
          // show in another; ints[1] starts at -1.
          slots[1]=new int[4];
          slots[0]=new int[4];
          slots[3]=new int[4];
          slots[4]=new int[4];
          slots[2]=new int[4];
          ints[1]=-1;
          return;
        }
      case 12:
        {
          Alloc.emit((short)12,9,5,2,this);
          Env.initEntries(this);
          return;
        }
      case 13:
        {
          // Unlike the three-argument tag 13 branch, slot 0 stays null and ints[0] is fixed at 32.
          Alloc.emit((short)13,1,0,2,this);
          slots[0]=null;
          ints[0]=32;
          return;
        }
      case 14:
        {
          Alloc.emit((short)14,2,0,3,this);
          Alloc.emitLink(this);
          // Slot 1 is set to null after Alloc.emitLink returns; the (size, 14) constructor puts a
          // short array there instead.
          slots[1]=null;
          return;
        }
      case 15:
      case 161:
      case 181:
        {
          Alloc.emit((short)15,2,0,0,this);
          Setup.initList(this);
          return;
        }
      case 16:
        {
          Alloc.emit((short)16,2,0,0,this);
          return;
        }
      case 18:
        {
          Alloc.emit((short)18,0,0,0,this);
          return;
        }
      case 19:
        {
          Alloc.emit((short)19,1,0,0,this);
          slots[0]=null;
          // Slot 0 receives a four-element int array that ends as all zeros.
          int[] values=new int[4];
          for(int q=0;q < 4;q++)
            values[q]=0;
          slots[0]=values;
          return;
        }
      case 20:
      case 94:
      case 186:
      case 188:
        {
          // All four tags record id 94 with ints[6] at 0, whereas the (size, tag) constructor
          // stores size there for the same tags.
          Alloc.emit((short)94,13,0,7,this);
          Lib.resetFields(this);
          ints[6]=0;
          return;
        }
      case 21:
        {
          Alloc.emit((short)21,1,0,0,this);
          slots[0]=null;
          // state is fixed at 11 and level at 2; the five codes are copied one by one into a
          // separate array, so slot 0 does not share the local array.
          state=11;
          level=2;
          short[] codes=new short[5];
          codes[0]=9;
          codes[1]=11;
          codes[2]=12;
          codes[3]=14;
          codes[4]=19;
          slots[0]=new short[5];
          int q=0;
          // The target index is evaluated before codes[q++] runs, so each element receives the
          // code at its own position: at q=0, element 0 gets 9 and q becomes 1.
          while(q < 5)
            ((short[])slots[0])[q]=codes[q++];
          return;
        }
      case 22:
        {
          Alloc.emit((short)22,0,0,0,this);
          return;
        }
      case 24:
        {
          Alloc.emit((short)24,0,0,0,this);
          return;
        }
      case 25:
      case 26:
      case 65:
      case 69:
      case 95:
      case 100:
      case 103:
      case 118:
      case 125:
      case 129:
      case 137:
      case 140:
      case 156:
      case 163:
        {
          // Fourteen tags share this list layout under id 69; mode is set to -1 after
          // Setup.initList, so that value holds.
          Alloc.emit((short)69,5,1,0,this);
          Setup.initList(this);
          mode=-1;
          return;
        }
      case 27:
      case 35:
      case 62:
      case 63:
      case 72:
      case 76:
      case 98:
      case 99:
      case 107:
      case 113:
      case 120:
      case 121:
      case 132:
      case 173:
      case 179:
      case 182:
      case 187:
        {
          // Seventeen tags fall back to id 173 with setKind(0), without the sz and cv values their
          // wider constructors take.
          Alloc.emit((short)173,13,0,8,this);
          Setup.setKind(0,this);
          return;
        }
      case 28:
        {
          Alloc.emit((short)28,0,0,1,this);
          ints[0]=2;
          return;
        }
      case 30:
        {
          Alloc.emit((short)30,5,0,6,this);
          state=0;
          return;
        }
      case 31:
        {
          Alloc.emit((short)31,5,6,0,this);
          Setup.initList(this);
          mode=-1;
          // mode and shortSlots[4] both start at -1 once the list setup is done.
          shortSlots[4]=-1;
          return;
        }
      case 32:
        {
          Alloc.emit((short)32,0,0,0,this);
          return;
        }
      case 33:
        {
          Alloc.emit((short)33,3,0,1,this);
          Alloc.allocIntArray(this);
          return;
        }
      case 36:
        {
          Alloc.emit((short)36,4,0,2,this);
          Setup.initList(this);
          slots[3]=null;
          ints[1]=0;
          // flags becomes 1 and slot 3 a ten-entry Insn array, both set after Setup.initList so
          // they are the values left.
          flags=1;
          slots[3]=new Insn[10];
          return;
        }
      case 38:
        {
          Alloc.emit((short)38,0,0,0,this);
          return;
        }
      case 39:
        {
          Alloc.emit((short)39,1,0,4,this);
          slots[0]=null;
          // Slot 0 stays null and ints[1] is 28; tag 136 builds the same state under its own id,
          // and the tag-170 tree uses both kinds for its tables.
          ints[1]=28;
          return;
        }
      case 40:
        {
          Alloc.emit((short)40,2,0,0,this);
          // limit starts at 255 and is the only field this branch sets.
          limit=255;
          return;
        }
      case 41:
        {
          Alloc.emit((short)41,3,0,0,this);
          Setup.initList(this);
          return;
        }
      case 42:
        {
          Alloc.emit((short)42,4,0,3,this);
          slots[2]=null;
          slots[3]=null;
          ints[2]=0;
          // Slots 2 and 3 stay null, ints[2] is 0, and slot 1 holds a tag-56 byte-string child.
          slots[1]=new Insn(56);
          return;
        }
      case 44:
        {
          Alloc.emit((short)44,5,0,1,this);
          Setup.initList(this);
          // Slot 4 becomes a one-element int array, set after the list setup.
          slots[4]=new int[1];
          return;
        }
      case 45:
        {
          Alloc.emit((short)45,0,0,0,this);
          return;
        }
      case 47:
        {
          Alloc.emit((short)47,0,0,0,this);
          return;
        }
      case 48:
        {
          Alloc.emit((short)48,2,0,0,this);
          slots[1]=new Insn(16);
          // Requires Env.lookupNil().slots[1] to be an Insn array with at least one element;
          // otherwise the cast or the index throws. Slot 0 shares that element rather than copying
          // it.
          Insn p=((Insn[])Env.lookupNil().slots[1])[0];
          slots[0]=p;
          state=1;
          return;
        }
      case 49:
      case 184:
        {
          Alloc.emit((short)184,12,0,7,this);
          Lib.resetFields(this);
          return;
        }
      case 50:
        {
          Alloc.emit((short)50,1,0,1,this);
          slots[0]=null;
          slots[0]=new short[156];
          // ints[0] records the same length, 156, as the new short array before Lib.initShortTable
          // runs.
          ints[0]=156;
          Lib.initShortTable(this);
          return;
        }
      case 51:
        {
          Alloc.emit((short)51,0,0,0,this);
          return;
        }
      case 53:
        {
          Alloc.emit((short)53,0,0,0,this);
          return;
        }
      case 54:
        {
          Alloc.emit((short)54,1,0,0,this);
          return;
        }
      case 55:
        {
          Alloc.emit((short)55,2,0,0,this);
          slots[1]=null;
          level=255;
          slots[0]=new Insn(171);
          // width copies level, so both end as 255.
          width=level;
          // This overwrites the shared slot 3 of Lib.current, so each newly built tag-55 object
          // replaces the previous one there; Lib.current must be non-null.
          Lib.current.slots[3]=this;
          Insn[] children=new Insn[1];
          // The loop bound is 1, so one child is made; each tag-101 child holds a tag-40 child
          // whose limit is 255.
          for(int q=0;q < 1;q++)
            children[q]=new Insn(101);
          slots[1]=children;
          return;
        }
      case 56:
        {
          Alloc.emit((short)56,1,0,0,this);
          // Passes a one-byte array with offset 0 and length 0.
          Setup.setBytes(new byte[]{0},0,0,this);
          return;
        }
      case 57:
      case 64:
      case 79:
      case 80:
      case 169:
      case 190:
        {
          // Six tags share id 79, with Env.resetNode doing the setup.
          Alloc.emit((short)79,5,1,0,this);
          Env.resetNode(this);
          return;
        }
      case 59:
      case 61:
        {
          Alloc.emit((short)59,1,0,1,this);
          // Tags 59 and 61 both record id 59 with ints[0] at -1, while the Insn-taking
          // constructors build tag 61 under its own id.
          ints[0]=-1;
          return;
        }
      case 66:
        {
          Alloc.emit((short)66,0,0,0,this);
          return;
        }
      case 67:
        {
          Alloc.emit((short)67,5,1,0,this);
          Setup.initList(this);
          mode=-1;
          return;
        }
      case 68:
        {
          Alloc.emit((short)68,3,0,0,this);
          Lib.prepare(this);
          return;
        }
      case 70:
        {
          Alloc.emit((short)70,2,0,3,this);
          slots[1]=null;
          // The three ints values are fixed constants. Slot 0 gets a tag-146 object built from the
          // encoded text combined with an empty tag-56 byte string, and slot 1 an 88-entry Insn
          // array.
          ints[2]=1998909;
          ints[0]=1769526;
          ints[1]=2392137;
          Insn tmp=new Insn(56);
          tmp=Lib.combine(Alloc.encodeString("gamelib"),tmp);
          tmp=new Insn(tmp,146);
          slots[0]=tmp;
          slots[1]=new Insn[88];
          return;
        }
      case 71:
        {
          Alloc.emit((short)71,6,3,1,this);
          Setup.initList(this);
          height=0;
          slots[3]=new Insn(56);
          // height starts at 0 and shortSlots[1] at 1, with slot 3 holding a tag-56 byte-string
          // child.
          shortSlots[1]=1;
          return;
        }
      case 73:
        {
          Alloc.emit((short)73,0,0,0,this);
          return;
        }
      case 74:
        {
          Alloc.emit((short)74,1,0,0,this);
          Lib.prepare(this);
          return;
        }
      case 75:
        {
          Alloc.emit((short)75,0,0,0,this);
          return;
        }
      case 78:
        {
          Alloc.emit((short)78,3,0,0,this);
          // Slot 1 holds a new empty String and slot 0 is null.
          slots[1]=new String();
          slots[0]=null;
          return;
        }
      case 81:
        {
          Alloc.emit((short)81,0,0,0,this);
          return;
        }
      case 82:
        {
          Alloc.emit((short)82,1,0,0,this);
          Insn[] arr=new Insn[2];
          // Slot 0 already holds arr when Lib.derive(this) is called for each entry.
          slots[0]=arr;
          Insn tmp=new Insn(56);
          tmp=Lib.combine(Alloc.encodeString("a"),tmp);
          tmp=new Insn(tmp,56);
          // Both entries share tmp as their tail and differ only in the head combined in front of
          // it, the number 1 or 2 encoded through the (size, 56) constructor; each also receives
          // Lib.derive(this), 3 and tag 52.
          arr[0]=new Insn(Lib.combine(new Insn(1,56),tmp),Lib.derive(this),3,52);
          arr[1]=new Insn(Lib.combine(new Insn(2,56),tmp),Lib.derive(this),3,52);
          return;
        }
      case 83:
        {
          Alloc.emit((short)83,8,4,4,this);
          Setup.initList(this);
          mode=-1;
          shortSlots[1]=1;
          ints[2]=-1;
          ints[3]=-1;
          shortSlots[3]=1;
          // shortSlots[1] ends as 0 because this write replaces the earlier 1; shortSlots[3] is 1
          // and ints[2], ints[3] and mode are -1.
          shortSlots[1]=0;
          return;
        }
      case 85:
        {
          Alloc.emit((short)85,1,0,0,this);
          slots[0]=null;
          slots[0]=new short[7];
          return;
        }
      case 88:
        {
          Alloc.emit((short)88,0,0,1,this);
          ints[0]=0;
          return;
        }
      case 89:
        {
          Alloc.emit((short)89,7,0,1,this);
          // java.util.Vector with initial capacity 0 and a capacity increment of 32, so it grows
          // in steps of 32 elements.
          Vector vector=new Vector<>(0,32);
          slots[6]=vector;
          return;
        }
      case 90:
        {
          Alloc.emit((short)90,2,0,1,this);
          // Slot 1 gets a tag-148 child and slot 0 a tag-19 child holding four zero ints; state
          // and ints[0] start at 0.
          slots[1]=new Insn(148);
          slots[0]=new Insn(19);
          state=0;
          ints[0]=0;
          return;
        }
      case 91:
        {
          Alloc.emit((short)91,0,0,0,this);
          return;
        }
      case 92:
        {
          Alloc.emit((short)92,0,0,0,this);
          return;
        }
      case 93:
      case 122:
      case 167:
        {
          Alloc.emit((short)93,0,0,0,this);
          return;
        }
      case 101:
        {
          Alloc.emit((short)101,1,0,0,this);
          slots[0]=new Insn(40);
          return;
        }
      case 102:
        {
          Alloc.emit((short)102,1,0,0,this);
          slots[0]=null;
          slots[0]=new Insn[2];
          level=1;
          // Each of the two entries is its own tag-85 child with its own seven-element short
          // array; level is 1.
          for(int j=0;j < 2;j++)
            ((Insn[])slots[0])[j]=new Insn(85);
          return;
        }
      case 104:
      case 108:
        {
          Alloc.emit((short)104,0,0,0,this);
          return;
        }
      case 105:
        {
          Alloc.emit((short)105,0,0,0,this);
          return;
        }
      case 106:
        {
          Alloc.emit((short)106,0,0,0,this);
          return;
        }
      case 109:
        {
          Alloc.emit((short)109,1,0,3,this);
          Alloc.emitLink(this);
          return;
        }
      case 110:
        {
          Alloc.emit((short)110,2,0,0,this);
          return;
        }
      case 112:
        {
          Alloc.emit((short)112,2,0,1,this);
          return;
        }
      case 114:
        {
          Alloc.emit((short)114,1,0,0,this);
          return;
        }
      case 116:
        {
          Alloc.emit((short)116,1,0,1,this);
          slots[0]=null;
          ints[0]=-1;
          slots[0]=new int[9];
          // Env.markSlot runs for 8, 7, 6, 5, 4 and 2 in that order, skipping 0, 1 and 3, after
          // slot 0 holds the nine-element int array.
          Env.markSlot(8,this);
          Env.markSlot(7,this);
          Env.markSlot(6,this);
          Env.markSlot(5,this);
          Env.markSlot(4,this);
          Env.markSlot(2,this);
          return;
        }
      case 117:
      case 158:
      case 162:
        {
          // Tags 117, 158 and 162 all record id 162 here, although 117 and 158 have fuller
          // branches in the Insn-taking constructors.
          Alloc.emit((short)162,4,1,0,this);
          Setup.initList(this);
          mode=-1;
          return;
        }
      case 119:
        {
          Alloc.emit((short)119,11,5,2,this);
          Env.initEntries(this);
          // The millisecond clock is narrowed to int, keeping only the low 32 bits, so the stored
          // value can be negative; it goes into Lib.current.ints[0] before the tag-170 tree is
          // built.
          int time=(int)System.currentTimeMillis();
          Lib.current.ints[0]=time;
          // Building the tag-170 child constructs that branch's whole nested tree, including its
          // tables, before any linking below.
          slots[10]=new Insn(170);
          // Env.lookupTop().slots[6] must hold an Insn, as the cast shows.
          Alloc.linkChild(this,(Insn)Env.lookupTop().slots[6]);
          short type=Lib.typeOf(Lib.root());
          Insn m=Env.lookupTop();
          Insn handler;
          // Root types 11, 14, 9, 19 and 12 each get a new tag-45 handler; any other type leaves
          // null.
          if(11==type)
            handler=new Insn(45);
          else
            if(14==type)
              handler=new Insn(45);
            else
              if(9==type)
                handler=new Insn(45);
              else
                if(19==type)
                  handler=new Insn(45);
                else
                  if(12==type)
                    handler=new Insn(45);
                  else
                    handler=null;
          // The handler is stored in the object from Env.lookupTop, not in this one.
          m.slots[9]=null;
          m.slots[9]=handler;
          return;
        }
      case 126:
        {
          Alloc.emit((short)126,0,0,0,this);
          return;
        }
      case 127:
        {
          Alloc.emit((short)127,6,0,0,this);
          slots[4]=new Insn(69);
          slots[5]=new Insn(145);
          // Slot 4 gets a tag-69 list child and slot 5 a tag-145 child, and Lib.linkChildren links
          // this object to the slot 4 child once both exist.
          Lib.linkChildren(this,(Insn)slots[4]);
          return;
        }
      case 128:
        {
          Alloc.emit((short)128,2,0,0,this);
          return;
        }
      case 130:
        {
          Alloc.emit((short)130,0,0,0,this);
          // All five writes go to the object from Env.lookupTop rather than to this one, and
          // lookupTop is called again for each write.
          Alloc.emitSlot(20,5,Env.lookupTop());
          Alloc.emitSlot(26,5,Env.lookupTop());
          Alloc.emitSlot(22,6,Env.lookupTop());
          Alloc.emitSlot(23,6,Env.lookupTop());
          Alloc.emitSlot(27,6,Env.lookupTop());
          return;
        }
      case 133:
        {
          Alloc.emit((short)133,0,0,0,this);
          return;
        }
      case 136:
        {
          Alloc.emit((short)136,1,0,4,this);
          slots[0]=null;
          ints[1]=28;
          return;
        }
      case 138:
        {
          Alloc.emit((short)138,0,0,0,this);
          return;
        }
      case 141:
        {
          Alloc.emit((short)141,1,0,0,this);
          // Slot 0 holds a tag-78 child, which has an empty String in its slot 1.
          slots[0]=new Insn(78);
          return;
        }
      case 143:
        {
          Alloc.emit((short)143,0,0,0,this);
          return;
        }
      case 144:
        {
          Alloc.emit((short)144,0,0,0,this);
          return;
        }
      case 145:
        {
          Alloc.emit((short)145,2,0,1,this);
          slots[0]=null;
          slots[1]=null;
          // Slot 0 becomes an eight-entry and slot 1 a four-entry Insn array.
          slots[0]=new Insn[8];
          slots[1]=new Insn[4];
          return;
        }
      case 147:
        {
          Alloc.emit((short)147,4,0,0,this);
          // Slots 3, 0 and 1 are cleared; slot 2 is not touched here.
          slots[3]=null;
          slots[0]=null;
          slots[1]=null;
          return;
        }
      case 148:
        {
          Alloc.emit((short)148,1,0,4,this);
          slots[0]=null;
          // Like tag 5 but with a four-element int array in slot 0, and ints[2] and ints[3] set to
          // 1 before Setup.initArray runs.
          ints[2]=1;
          slots[0]=new int[4];
          ints[3]=1;
          Setup.initArray(this);
          return;
        }
      case 153:
        {
          Alloc.emit((short)153,0,0,0,this);
          return;
        }
      case 157:
        {
          Alloc.emit((short)157,3,0,0,this);
          Setup.initList(this);
          // Slot 2 becomes a three-element short array after the list setup.
          slots[2]=new short[3];
          return;
        }
      case 166:
        {
          Alloc.emit((short)166,2,0,0,this);
          Lib.prepare(this);
          return;
        }
      case 168:
        {
          Alloc.emit((short)168,3,0,4,this);
          slots[1]=null;
          slots[2]=null;
          slots[0]=new Insn(69);
          // Same pattern as tag 127: a tag-69 list child in slot 0 linked by Lib.linkChildren,
          // then a fourteen-element int array in slot 2.
          Lib.linkChildren(this,(Insn)slots[0]);
          slots[2]=new int[14];
          return;
        }
      case 170:
        {
          // Builds the main tree: each of the sixteen slots 0 to 15 gets a child or an array. Slot
          // 4's tag-177 child is wired to the children in slots 12 and 13, so those two are built
          // before it.
          Alloc.emit((short)170,16,0,0,this);
          slots[9]=new Insn(21);
          slots[10]=new Insn(48);
          slots[14]=new Insn(88);
          slots[15]=new Insn(11);
          slots[5]=new Insn(70);
          slots[7]=new Insn(114);
          slots[3]=new Insn(82);
          slots[0]=new Insn(116);
          slots[6]=new Insn(90);
          slots[8]=new Insn(28);
          slots[13]=new Insn(127);
          slots[12]=new Insn(112);
          slots[4]=new Insn(177);
          Insn enms=(Insn)slots[4];
          Insn tmp=(Insn)slots[12];
          // enms.slots[1] receives the tag-127 child and enms.slots[0] the tag-112 child; tmp is
          // then reused for other objects.
          enms.slots[1]=(Insn)slots[13];
          enms.slots[0]=tmp;
          slots[2]=new Insn[28];
          slots[1]=new Insn(168);
          int[] data=new int[4];
          data[0]=7;
          data[1]=8;
          data[2]=9;
          data[3]=10;
          // The tag-168 child's slot 1 is replaced by a new four-element int array holding 7, 8, 9
          // and 10, and its ints[2] records the count 4.
          tmp=(Insn)slots[1];
          tmp.slots[1]=null;
          tmp.slots[1]=new int[4];
          tmp.ints[2]=4;
          int fn=0;
          while(fn < 4)
          {
            ((int[])tmp.slots[1])[fn]=data[fn];
            fn++;
          }
          Insn[] ord;
          // A fresh data array is made for every table, so each Alloc.emitTable call receives its
          // own values.
          data=new int[4];
          data[0]=15;
          data[1]=14;
          data[2]=15;
          data[3]=16;
          Insn cops=new Insn(39);
          // Fourteen tables follow. Each is a tag-39 or tag-136 object filled by Alloc.emitTable
          // with a first number, four values, the count 4 and a final number, then stored in slot
          // 2's 28-entry array at the index Env.indexOf reports, which must lie within 0 to 27.
          Alloc.emitTable(0,data,4,2,cops);
          // slots[2] is read again before each store; nothing here replaces it, so it is the same
          // array every time.
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=8;
          data[1]=9;
          data[2]=10;
          data[3]=13;
          cops=new Insn(39);
          Alloc.emitTable(22,data,4,1,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=8;
          data[1]=9;
          data[2]=10;
          data[3]=11;
          cops=new Insn(39);
          Alloc.emitTable(23,data,4,1,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=8;
          data[1]=9;
          data[2]=10;
          data[3]=12;
          cops=new Insn(39);
          Alloc.emitTable(24,data,4,1,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=8;
          data[1]=8;
          data[2]=8;
          data[3]=8;
          cops=new Insn(39);
          Alloc.emitTable(25,data,4,4,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=9;
          data[1]=9;
          data[2]=9;
          data[3]=9;
          cops=new Insn(39);
          Alloc.emitTable(26,data,4,1,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=14;
          data[1]=11;
          data[2]=8;
          data[3]=8;
          // Tag-136 objects are used for the tables whose first numbers are 16, 15, 17, 19 and 20;
          // the other nine use tag 39.
          cops=new Insn(136);
          Alloc.emitTable(16,data,4,1,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=16;
          data[1]=13;
          data[2]=10;
          data[3]=10;
          cops=new Insn(136);
          Alloc.emitTable(15,data,4,2,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=15;
          data[1]=15;
          data[2]=7;
          data[3]=7;
          cops=new Insn(136);
          Alloc.emitTable(17,data,4,0,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=10;
          data[1]=10;
          data[2]=10;
          data[3]=10;
          cops=new Insn(39);
          Alloc.emitTable(18,data,4,3,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=10;
          data[1]=10;
          data[2]=10;
          data[3]=11;
          cops=new Insn(136);
          Alloc.emitTable(19,data,4,0,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=10;
          data[1]=10;
          data[2]=10;
          data[3]=12;
          cops=new Insn(136);
          Alloc.emitTable(20,data,4,3,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=11;
          data[1]=11;
          data[2]=11;
          data[3]=11;
          cops=new Insn(39);
          Alloc.emitTable(21,data,4,3,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          data=new int[4];
          data[0]=12;
          data[1]=12;
          data[2]=12;
          data[3]=12;
          cops=new Insn(39);
          Alloc.emitTable(27,data,4,2,cops);
          ord=(Insn[])slots[2];
          ord[Env.indexOf(cops)]=cops;
          // Slot 11 is filled last, after every table is in place.
          slots[11]=new Insn(42);
          return;
        }
      case 171:
        {
          Alloc.emit((short)171,2,0,1,this);
          // One-entry Insn array in slot 0 and one-entry int array in slot 1.
          slots[0]=new Insn[1];
          slots[1]=new int[1];
          return;
        }
      case 174:
        {
          Alloc.emit((short)174,0,0,0,this);
          return;
        }
      case 176:
        {
          Alloc.emit((short)176,8,3,2,this);
          Setup.initList(this);
          mode=-1;
          // mode starts at -1 and shortSlots[1] at 1 after the list setup.
          shortSlots[1]=1;
          return;
        }
      case 177:
        {
          Alloc.emit((short)177,2,0,0,this);
          return;
        }
      case 178:
        {
          Alloc.emit((short)178,1,0,2,this);
          // ints[0] is fixed at 88 and level at 11.
          ints[0]=88;
          level=11;
          return;
        }
      case 180:
        {
          Alloc.emit((short)180,0,0,0,this);
          return;
        }
      case 185:
        {
          Alloc.emit((short)185,0,0,0,this);
          return;
        }
    }
    // Fallback for any tag without a branch: id 192 and an int array from Alloc.allocIntArray.
    Alloc.emit((short)192,2,0,1,this);
    Alloc.allocIntArray(this);
  }

  /**
   * Each tag interprets size differently: a limit, an array length, an encoded number, ints[6], or
   * the value handed to Setup.setKind.
   */
  public Insn(int size,int tag)
  {
    if(tag==134)
    {
      Alloc.emit((short)134,2,0,1,this);
      Alloc.allocIntArray(this);
      // The narrowing cast keeps only the low 16 bits: a size of 70000 becomes 70000-65536=4464.
      limit=(short)size;
      state=0;
      ints[0]=1;
      return;
    }
    if(tag==14)
    {
      Alloc.emit((short)14,2,0,3,this);
      Alloc.emitLink(this);
      slots[1]=null;
      // Doubles size for the short array (size 5 gives 10 shorts), then resizes the Vector that
      // slot 0 must hold after Alloc.emitLink; a negative size throws before the Vector is
      // touched.
      slots[1]=new short[size << 1];
      ((Vector)slots[0]).setSize(size);
      return;
    }
    if(tag==56)
    {
      Alloc.emit((short)56,1,0,0,this);
      byte[] buffer=new byte[16];
      // Env.encodeValue fills the 16-byte buffer and returns a start index, and bytes from there
      // to the end are copied: a start of 12 copies the 4 bytes at indexes 12 to 15.
      int start=Env.encodeValue(buffer,size);
      Setup.setBytes(buffer,start,16-start,this);
      return;
    }
    if(tag==34)
    {
      Alloc.emit((short)34,1,0,2,this);
      slots[0]=null;
      // ints[0] is written before the array is created, so a negative size throws
      // NegativeArraySizeException with ints[0] already holding it.
      ints[0]=size;
      slots[0]=new byte[size];
      return;
    }
    // The same four tags as the single-argument group record id 94, but here ints[6] holds size
    // instead of 0.
    if(tag==94 || tag==20 || tag==186 || tag==188)
    {
      Alloc.emit((short)94,13,0,7,this);
      Lib.resetFields(this);
      ints[6]=size;
      return;
    }
    // Any other tag records id 173 and passes size to Setup.setKind in the place where other
    // branches pass 0, 1 or 3.
    Alloc.emit((short)173,13,0,8,this);
    Setup.setKind(size,this);
  }

  /**
   * Tags 189, 175 and 159 run identical steps through Alloc.initTriple and differ only in the id
   * recorded; any other tag records id 98 and hands the three numbers to Alloc.emitPair.
   */
  public Insn(int sz,int cv,int count,int tag)
  {
    if(tag==189)
    {
      Alloc.emit((short)189,6,0,5,this);
      Alloc.initTriple(sz,cv,count,this);
      return;
    }
    if(tag==175)
    {
      Alloc.emit((short)175,6,0,5,this);
      Alloc.initTriple(sz,cv,count,this);
      return;
    }
    if(tag==159)
    {
      Alloc.emit((short)159,6,0,5,this);
      Alloc.initTriple(sz,cv,count,this);
      return;
    }
    Alloc.emit((short)98,13,0,8,this);
    Alloc.emitPair(sz,cv,count,this);
  }

  public Insn(String text)
  {
    // Records id 56, the value equals compares against as 0x38, and copies in the text through
    // Lib.assign.
    Alloc.emit((short)56,1,0,0,this);
    Lib.assign(Alloc.encodeString(text),this);
  }

  public Insn(int[] values,int tag)
  {
    // Only tag 96 records id 96, with 7 as the second emit number; any other tag records 160 with
    // 8, and both pass the values to Setup.setInts.
    if(tag!=96)
    {
      Alloc.emit((short)160,8,0,3,this);
      Setup.setInts(values,this);
      return;
    }
    Alloc.emit((short)96,7,0,3,this);
    Setup.setInts(values,this);
  }

  public Insn(byte[] bytes)
  {
    Alloc.emit((short)56,1,0,0,this);
    // Copies Lib.byteLength(bytes) bytes from offset 0, the same length measure hashCode uses.
    Setup.setBytes(bytes,0,Lib.byteLength(bytes),this);
  }

  public Insn(int sz,int cv,int first,int second,int third,int fourth)
  {
    Alloc.emit((short)72,13,0,12,this);
    Setup.setKind(1,this);
    // The four extra values are stored out of order: first in ints[11], second in ints[8], third
    // in ints[10], fourth in ints[9].
    ints[11]=first;
    ints[8]=second;
    ints[10]=third;
    ints[9]=fourth;
    ints[0]=sz;
    ints[1]=cv;
    ints[3]|=32;
  }

  public Insn(int sz,int cv,int value,boolean flag)
  {
    Alloc.emit((short)179,13,0,9,this);
    Setup.setKind(3,this);
    ints[8]=value;
    // level is 1 for true and 0 for false, and bit 2, not the 32 used by other branches, is OR-ed
    // into ints[3].
    level=(short)(flag ? 1 : 0);
    ints[0]=sz;
    ints[3]|=2;
    ints[1]=cv;
    slots[6]=new Insn(8);
  }

  public Insn(byte value)
  {
    // Same encoding steps as the (size, 56) constructor, applied to a byte value.
    Alloc.emit((short)56,1,0,0,this);
    byte[] buffer=new byte[16];
    int start=Env.encodeValue(buffer,value);
    Setup.setBytes(buffer,start,16-start,this);
  }

  public Insn(int sz,int cv,int first,int second,int third,int fourth,int fifth,int sixth)
  {
    Alloc.emit((short)186,13,0,13,this);
    // After Lib.resetFields, the six extra values go to ints 12, 9, 10, 11, 7 and 8 for first
    // through sixth.
    Lib.resetFields(this);
    ints[6]=1;
    ints[12]=first;
    ints[9]=second;
    ints[10]=third;
    ints[7]=fifth;
    ints[11]=fourth;
    ints[8]=sixth;
    ints[0]=sz;
    ints[3]|=32;
    ints[1]=cv;
  }

  public Insn(short value)
  {
    // Same encoding steps as the (size, 56) constructor, applied to a short value.
    Alloc.emit((short)56,1,0,0,this);
    byte[] buffer=new byte[16];
    int start=Env.encodeValue(buffer,value);
    Setup.setBytes(buffer,start,16-start,this);
  }

  public Insn(short[] codes)
  {
    Alloc.emit((short)33,3,0,1,this);
    Alloc.allocIntArray(this);
    // The caller's array reference is stored as is, so later changes the caller makes to it show
    // through slot 2.
    slots[2]=codes;
  }

  public Insn(int sz,int cv,boolean dflt,int tag2)
  {
    // Tags 27, 62, 76 and 121 and the fallback all run Lib.buildFlagged; only the recorded id
    // differs, with 187 for any other tag.
    switch(tag2)
    {
      case 27:
        {
          Alloc.emit((short)27,13,0,8,this);
          Lib.buildFlagged(sz,cv,dflt,this);
          return;
        }
      case 62:
        {
          Alloc.emit((short)62,13,0,8,this);
          Lib.buildFlagged(sz,cv,dflt,this);
          return;
        }
      case 76:
        {
          Alloc.emit((short)76,13,0,8,this);
          Lib.buildFlagged(sz,cv,dflt,this);
          return;
        }
      case 121:
        {
          Alloc.emit((short)121,13,0,8,this);
          Lib.buildFlagged(sz,cv,dflt,this);
          return;
        }
    }
    Alloc.emit((short)187,13,0,8,this);
    Lib.buildFlagged(sz,cv,dflt,this);
  }

  public Insn(Insn first,Insn second,int count,Insn third,Insn fourth)
  {
    // Records id 172 and leaves all wiring to Lib.buildNode; the six-argument form further down
    // does the same under id 115 and then sets ints[2].
    Alloc.emit((short)172,6,0,2,this);
    Lib.buildNode(first,second,count,third,fourth,this);
  }

  public Insn(Insn left,Insn right,int tag)
  {
    // Tags 103 and 95 and the fallback each pass their own fixed key to Env.bindWithKey with left
    // and right; tag 111 builds a pair through Lib.buildPair with false instead.
    if(tag==103)
    {
      Alloc.emit((short)103,15,1,2,this);
      Env.bindWithKey(1572912,left,right,this);
      return;
    }
    if(tag==95)
    {
      Alloc.emit((short)95,14,1,2,this);
      Env.bindWithKey(1507374,left,right,this);
      return;
    }
    if(tag==111)
    {
      Alloc.emit((short)111,2,0,1,this);
      Lib.buildPair(left,right,false,this);
      return;
    }
    Alloc.emit((short)25,17,1,2,this);
    Env.bindWithKey(1671219,left,right,this);
  }

  public Insn(Insn item,Insn arr,int count,Insn nxt,short st,short lvl)
  {
    Alloc.emit((short)58,4,0,2,this);
    Env.bindParts(item,arr,count,this);
    // The (source, 56) branch reads nxt.slots[0] as a byte array, so nxt must carry one; state and
    // level take the caller's values.
    Insn i=new Insn(nxt,56);
    slots[3]=i;
    state=st;
    level=lvl;
  }

  public Insn(Insn first,Insn second,Insn third,Insn fourth)
  {
    Alloc.emit((short)64,28,1,0,this);
    Env.resetNode(this);
    // After Env.resetNode, second goes to slot 5, first to 25, third to 19 and fourth to 18, and
    // eleven slots receive fresh Insn arrays of length 3, 5, 10 or 18.
    slots[5]=second;
    slots[13]=null;
    slots[14]=null;
    slots[20]=null;
    slots[21]=null;
    slots[23]=null;
    slots[24]=null;
    slots[27]=null;
    slots[16]=null;
    slots[15]=null;
    slots[17]=null;
    slots[25]=first;
    slots[19]=third;
    slots[18]=fourth;
    slots[12]=new Insn[10];
    slots[13]=new Insn[5];
    slots[14]=new Insn[5];
    slots[20]=new Insn[5];
    slots[21]=new Insn[18];
    slots[23]=new Insn[3];
    slots[24]=new Insn[3];
    slots[27]=new Insn[5];
    slots[16]=new Insn[5];
    slots[15]=new Insn[5];
    slots[17]=new Insn[5];
  }

  /**
   * Most tags attach source through a Setup or Env helper and then add tag-specific children; any
   * tag without a branch records id 190 and stores source in slot 5 after Env.resetNode.
   */
  public Insn(Insn source,int tag)
  {
    switch(tag)
    {
      case 26:
        {
          Alloc.emit((short)26,10,3,7,this);
          Setup.setSource(source,this);
          slots[9]=null;
          // ints[4] is set to 26, and Lib.finish runs only after the tag-102, tag-85 and tag-50
          // children and the int array are attached.
          ints[4]=26;
          slots[7]=new Insn(102);
          slots[6]=new Insn(85);
          slots[8]=new Insn(50);
          slots[9]=new int[4];
          Lib.finish(this);
          return;
        }
      case 56:
        {
          Alloc.emit((short)56,1,0,0,this);
          // source.slots[0] must hold a byte array; a source of another layout fails with
          // ClassCastException.
          Setup.setBytes((byte[])source.slots[0],0,Lib.byteLength((byte[])source.slots[0]),this);
          return;
        }
      case 61:
        {
          Alloc.emit((short)61,3,0,2,this);
          // Passes index -1, where the (source, index, 61) constructor passes the caller's index.
          Setup.initIndexed(source,-1,this);
          return;
        }
      case 65:
        {
          Alloc.emit((short)65,9,6,9,this);
          Setup.setSource(source,this);
          slots[8]=null;
          slots[7]=null;
          slots[6]=null;
          ints[4]=6;
          slots[8]=new int[20];
          slots[7]=new int[20];
          slots[6]=new Insn[161];
          ints[5]=255;
          ints[7]=255;
          ints[6]=4;
          shortSlots[5]=0;
          // ints[5] was set to 255 a few lines up and is replaced here by the value three nested
          // Alloc.setBits calls build from 0.
          int packed=Alloc.setBits(Alloc.setBits(Alloc.setBits(0,3,7,0),11,248,3),3,1792,8);
          ints[5]=packed;
          return;
        }
      case 118:
        {
          Alloc.emit((short)118,7,4,7,this);
          Setup.setSource(source,this);
          slots[6]=null;
          ints[4]=5;
          ints[6]=2;
          slots[6]=new int[30];
          // For each i from 0 to 2, Env.linkCells receives the pairs (7, 8), (8, 9) and (9, 7),
          // nine calls in all.
          for(int i=0;i < 3;i++)
          {
            Env.linkCells(i,7,8,this);
            Env.linkCells(i,8,9,this);
            Env.linkCells(i,9,7,this);
          }
          return;
        }
      case 129:
        {
          Alloc.emit((short)129,6,3,4,this);
          // Only Setup.setSource runs; no further slots are prepared.
          Setup.setSource(source,this);
          return;
        }
      case 146:
        {
          Alloc.emit((short)146,3,0,1,this);
          slots[2]=null;
          // Slot 1 becomes a byte copy of source, which must carry a byte array in slot 0, before
          // Alloc.initResource runs; slot 2 is cleared first.
          slots[1]=new Insn(source,56);
          Alloc.initResource(this);
          return;
        }
      case 158:
        {
          Alloc.emit((short)158,5,1,0,this);
          Setup.initList(this);
          mode=-1;
          // Setup.dispatchByType runs before slot 4 holds source and Setup.finishNode after, so
          // only the latter can find source there.
          Setup.dispatchByType(this);
          slots[4]=source;
          Setup.finishNode(this);
          return;
        }
      case 163:
        {
          Alloc.emit((short)163,8,4,5,this);
          Setup.setSource(source,this);
          slots[7]=null;
          ints[4]=1;
          // A 52-entry short table and a tag-5 child in slot 6, with ints[4] set to 1.
          slots[7]=new short[52];
          slots[6]=new Insn(5);
          short[] arr=(short[])slots[7];
          int i=0;
          while(i < 4)
          {
            int j=0;
            while(j < 13)
            {
              // Fills a 4 by 13 table row by row at index i*13+j: i=2, j=5 lands at 31, and the
              // last cell, i=3, j=12, at 51, the final index of the array.
              arr[i*13+j]=Setup.getSlotValue(Lib.pickValue(Env.lookupSlot((short)0,i),j),0);
              j++;
            }
            i++;
          }
          return;
        }
      case 167:
        {
          Alloc.emit((short)167,3,0,5,this);
          slots[0]=new byte[4];
          slots[1]=new Insn(56);
          Insn target=(Insn)slots[1];
          // The name stored in slot 1 is source with one looked-up byte appended and another put
          // in front, built into the tag-56 child.
          Insn q=Lib.combine(source,Env.lookupByte((byte)47));
          Lib.assign(Lib.combine(Env.lookupByte((byte)46),q),target);
          Env.initStream(0,this);
          // The size fields are set only when Env.initStream left an InputStream in slot 2;
          // otherwise they keep their prior values.
          if((InputStream)slots[2]!=null)
          {
            // ints[1] and ints[4] hold 4096 before the two Env.readSize calls, and both are
            // overwritten afterwards.
            ints[1]=4096;
            ints[4]=ints[1];
            int first=Env.readSize(this);
            int second=Env.readSize(this);
            ints[2]+=8;
            // Picks first unless it is 0 or larger than second: first=100, second=300 gives 100;
            // first=0 gives 300; first=500, second=300 gives 300.
            ints[4]=((first!=0)&&(second>=first) ? first : second);
            ints[1]=second;
            ints[3]=ints[4];
            Alloc.emitSize(0,this);
          }
          return;
        }
      case 181:
        {
          Alloc.emit((short)181,11,0,1,this);
          Setup.initList(this);
          slots[9]=null;
          slots[10]=source;
          // Slot 10 holds source and slot 9 a ten-entry Insn array, both set after Setup.initList.
          slots[9]=new Insn[10];
          return;
        }
    }
    Alloc.emit((short)190,12,1,0,this);
    Env.resetNode(this);
    slots[5]=source;
  }

  /**
   * Binds owner and target through Env with count, and for tags 29 and 154 also caches values read
   * from target; tag 140 passes count to Env.bindWithKey as its key, where other constructors pass
   * fixed keys.
   */
  public Insn(Insn owner,Insn target,int count,int tag)
  {
    if(tag==29)
    {
      Alloc.emit((short)29,3,0,3,this);
      Env.bindParts(owner,target,count,this);
      int t=Setup.getKindCode(target);
      // ints[2] caches target's kind code from Setup.getKindCode.
      ints[2]=t;
      return;
    }
    if(tag==140)
    {
      Alloc.emit((short)140,14,1,2,this);
      Env.bindWithKey(count,owner,target,this);
      return;
    }
    if(tag==87)
    {
      Alloc.emit((short)87,3,0,2,this);
      Env.bindParts(owner,target,count,this);
      return;
    }
    if(tag==154)
    {
      Alloc.emit((short)154,3,0,4,this);
      Env.bindParts(owner,target,count,this);
      int t=Setup.getCountOrLength(target);
      ints[2]=t;
      t=Setup.readLength(target);
      ints[3]=t;
      // When the first reading is 0, target gets the smaller of ints[3] and its count: ints[3]=10
      // with a count of 25 passes 10 to Alloc.emitCount.
      if(ints[2]==0)
      {
        t=Setup.readCount(target);
        t=(ints[3]<t ? ints[3] : t);
        Alloc.emitCount(t,target);
      }
      return;
    }
    // Any other tag records id 6 and binds through Env.bindParts only.
    Alloc.emit((short)6,3,0,2,this);
    Env.bindParts(owner,target,count,this);
  }

  public Insn(Insn owner,byte value,int count)
  {
    Alloc.emit((short)122,3,0,4,this);
    // Records id 122 and binds the byte value with the flag true.
    Env.bindByte(owner,value,count,true,this);
  }

  /**
   * The tag argument is ignored and id 52 is always recorded; slot 1 gets a byte copy of priority,
   * ints[0] takes cu and slot 0 holds csv itself.
   */
  private Insn(Insn priority,Insn[] csv,int cu,int tag)
  {
    Alloc.emit((short)52,2,0,2,this);
    slots[0]=null;
    slots[1]=new Insn(priority,56);
    ints[0]=cu;
    slots[0]=csv;
  }

  public Insn(Insn owner,int index,Insn value)
  {
    Alloc.emit((short)108,4,0,2,this);
    // Passes value on; the (source, index, tag) constructor uses the same id 108 but passes null.
    Lib.buildIndexed(owner,index,value,this);
  }

  /**
   * Tag 169 builds a large node with many fresh arrays, 125 and the fallback bind first and second
   * under fixed keys and keep third in slot 13, 80 caches first's kind code, and 46 merges all
   * three.
   */
  public Insn(Insn first,Insn second,Insn third,int tag)
  {
    if(tag==169)
    {
      Alloc.emit((short)169,41,1,0,this);
      Env.resetNode(this);
      slots[5]=second;
      slots[40]=null;
      slots[16]=null;
      slots[30]=null;
      slots[29]=null;
      slots[23]=null;
      slots[22]=null;
      slots[31]=null;
      slots[37]=null;
      slots[32]=null;
      slots[25]=first;
      slots[21]=third;
      // short[19][] allocates only the outer array; its 19 rows stay null until filled elsewhere.
      slots[40]=new short[19][];
      slots[16]=new Insn[3];
      slots[30]=new Insn[52];
      slots[29]=new Insn[52];
      slots[23]=new Insn[3];
      slots[22]=new Insn[3];
      slots[31]=new Insn[52];
      slots[37]=new Insn[3];
      slots[32]=new Insn[4];
      return;
    }
    if(tag==125)
    {
      Alloc.emit((short)125,19,1,2,this);
      Env.bindWithKey(1540143,first,second,this);
      slots[17]=null;
      slots[18]=null;
      slots[13]=third;
      // Slots 17 and 18 each receive their own nine-element int array after the keyed bind.
      slots[17]=new int[9];
      slots[18]=new int[9];
      return;
    }
    if(tag==80)
    {
      Alloc.emit((short)80,23,1,1,this);
      Env.resetNode(this);
      slots[5]=second;
      slots[16]=null;
      slots[20]=null;
      slots[12]=null;
      slots[13]=null;
      slots[22]=null;
      slots[15]=first;
      slots[16]=new Insn[8];
      slots[14]=third;
      slots[20]=new Insn[5];
      // ints[0] caches the kind code of first, which is also stored in slot 15.
      int t=Setup.getKindCode(first);
      ints[0]=t;
      slots[12]=new Insn[9];
      slots[13]=new Insn[9];
      slots[22]=new short[9][];
      return;
    }
    if(tag==46)
    {
      Alloc.emit((short)46,4,0,2,this);
      // Hands all three to Alloc.emitMerge with the fixed count 6.
      Alloc.emitMerge(first,second,6,third,this);
      return;
    }
    Alloc.emit((short)137,17,1,2,this);
    Env.bindWithKey(1638450,first,second,this);
    slots[13]=third;
  }

  public Insn(Insn[] items)
  {
    Alloc.emit((short)161,6,0,1,this);
    Setup.initList(this);
    flags=0;
    // The items array is stored after Setup.initList, so it is the value left, and it is shared
    // with the caller rather than copied.
    slots[2]=items;
  }

  public Insn(int sz,int cv,Insn parent,int tag)
  {
    // Every tag runs Env.bindRange; tags 152 and 149 then add a three-entry Insn array in slot 11
    // and a twelve-entry one in slot 13.
    if(tag==152)
    {
      Alloc.emit((short)152,12,0,5,this);
      Env.bindRange(sz,cv,parent,this);
      slots[11]=null;
      slots[11]=new Insn[3];
      return;
    }
    if(tag==4)
    {
      Alloc.emit((short)4,10,0,5,this);
      Env.bindRange(sz,cv,parent,this);
      return;
    }
    if(tag==149)
    {
      Alloc.emit((short)149,14,0,5,this);
      Env.bindRange(sz,cv,parent,this);
      slots[13]=null;
      slots[13]=new Insn[12];
      return;
    }
    if(tag==60)
    {
      Alloc.emit((short)60,12,0,5,this);
      Env.bindRange(sz,cv,parent,this);
      return;
    }
    Alloc.emit((short)155,11,0,5,this);
    Env.bindRange(sz,cv,parent,this);
  }

  public Insn(Insn first,Insn second,Insn third,Insn fourth,Insn fifth,Insn sixth,Insn seventh,int tag)
  {
    // The tag is ignored and id 123 is always recorded. Byte copies of first, fifth and third go
    // to slots 2, 3 and 4, and sixth and seventh are stored directly.
    Alloc.emit((short)123,5,0,0,this);
    // Each of first to fifth goes through the (source, 56) branch, so each must carry a byte array
    // in slot 0.
    slots[2]=new Insn(first,56);
    new Insn(second,56);
    slots[3]=new Insn(fifth,56);
    new Insn(fourth,56);
    slots[4]=new Insn(third,56);
    slots[0]=sixth;
    slots[1]=seventh;
  }

  public Insn(Insn first,Insn second,Insn third,Insn fourth,Insn fifth)
  {
    Alloc.emit((short)57,30,1,0,this);
    Env.resetNode(this);
    slots[5]=second;
    slots[23]=null;
    slots[15]=null;
    slots[27]=null;
    slots[24]=null;
    slots[22]=null;
    slots[21]=null;
    slots[12]=null;
    slots[25]=null;
    slots[16]=null;
    slots[29]=null;
    slots[17]=null;
    slots[28]=null;
    slots[14]=first;
    slots[18]=third;
    slots[19]=fourth;
    slots[20]=fifth;
    slots[23]=new Insn[2];
    slots[13]=new Insn[10];
    slots[15]=new Insn[21];
    slots[27]=new Insn[3];
    slots[24]=new Insn[3];
    slots[22]=new Insn[3];
    slots[21]=new Insn[3];
    // Slots 12 and 29 are arrays of arrays whose inner rows start null; slot 28 is a 39-element
    // int array.
    slots[12]=new byte[4][];
    slots[25]=new Insn[13];
    slots[16]=new Insn[4];
    slots[29]=new short[4][];
    slots[17]=new Insn[4];
    slots[28]=new int[39];
  }

  public Insn(Insn source,int offset,int length,int tag)
  {
    // Any tag other than 117 copies length bytes from offset in source's slot-0 byte array; tag
    // 117 instead keeps source and stores offset and length as counters.
    if(tag!=117)
    {
      Alloc.emit((short)56,1,0,0,this);
      Setup.setBytes((byte[])source.slots[0],offset,length,this);
      return;
    }
    Alloc.emit((short)117,6,3,7,this);
    Setup.initList(this);
    mode=-1;
    slots[4]=null;
    ints[6]=offset;
    ints[2]=0;
    slots[5]=source;
    slots[4]=new Insn[2];
    // source.slots[1] must hold an Insn; the short count from Env.countOf is widened into ints[4].
    short count=Env.countOf((Insn)source.slots[1]);
    ints[4]=count;
    ints[1]=length;
    ints[0]=0;
  }

  public Insn(Insn source,int index,int tag)
  {
    // Tag 61 uses Setup.initIndexed with the caller's index; any other tag records id 108 and runs
    // Lib.buildIndexed with a null value.
    if(tag!=61)
    {
      Alloc.emit((short)108,4,0,2,this);
      Lib.buildIndexed(source,index,null,this);
      return;
    }
    Alloc.emit((short)61,3,0,2,this);
    Setup.initIndexed(source,index,this);
  }

  public Insn(Insn first,Insn second,int count,Insn third,Insn fourth,int value)
  {
    Alloc.emit((short)115,6,0,3,this);
    Lib.buildNode(first,second,count,third,fourth,this);
    // ints[2] is written after Lib.buildNode, so value is what remains there.
    ints[2]=value;
  }

}
