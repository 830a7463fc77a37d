/*
 * Unit tests of the entity components over an in-memory DefaultEntityData. They check that the
 * create factories intern names once in the entity data's string index and that getters read them
 * back; that each component's filters select only the matching entities; that change methods
 * return new values while the originals stay as they were; and that the components
 * ClientComponents registers round trip through jME's network Serializer.
 */
package zenratia.es;

import com.jme3.network.serializing.Serializer;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.DefaultStringIndex;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.BlockDataId;
import com.simsilica.mworld.TileId;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import zenratia.world.WorldTime;

import static org.junit.jupiter.api.Assertions.*;

class ComponentsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own entity data and
     * its own entities a, b and c.
     */
    private final EntityData ed = new DefaultEntityData();
    private final EntityId a = ed.createEntity();
    private final EntityId b = ed.createEntity();
    private final EntityId c = ed.createEntity();
    private final Vec3d p1 = new Vec3d(10, 5, 10);
    /**
     * The three positions differ only in x; the tile filter assertions expect p1 and p2 to lie in
     * different tiles.
     */
    private final Vec3d p2 = new Vec3d(1500, 5, 10);
    private final Vec3d p3 = new Vec3d(3000, 5, 10);
    private final TileId t1 = TileId.fromWorld(p1);
    private final TileId t2 = TileId.fromWorld(p2);

    /**
     * Creates a new entity holding just the one component and returns its id.
     */
    private EntityId add( EntityComponent component ) {
        EntityId id = ed.createEntity();
        ed.setComponent(id, component);
        return id;
    }

    /**
     * Returns the entities that match the filter and have the filter's component type.
     */
    private Set<EntityId> find( ComponentFilter<?> filter ) {
        return ed.findEntities(filter, filter.getComponentType());
    }

    @Test
    void createInternsOnceAndGettersGiveNamesBack() {
        // "rock" is interned first, so the later assertion that name and type ids equal this id
        // shows create reuses an existing string id.
        int rock = ed.getStrings().getStringId("rock", true);
        ObjectName name = ObjectName.create("rock", ed);
        ObjectTypeInfo type = ObjectTypeInfo.create("rock", ed);
        MapMarker marker = MapMarker.create("camp", 3, p1, ed);
        CustomMapMarker custom = CustomMapMarker.create("flag", 2, 1, p1, ed);
        MapToolType tool = MapToolType.create("pen", "flag", ed);
        CustomMapLine line = CustomMapLine.create(p1, p2, "dashed", ed);
        ScheduledAction action = ScheduledAction.create(100L, a, "wake", ed);
        StructureInfo structure = StructureInfo.create("house", new BlockDataId(7), t1, a, ed);

        assertEquals(List.of(rock, rock, custom.getIconId()), List.of(name.getNameId(), type.getTypeId(), tool.getIconId()));
        // Each distinct name appears once, in first-use order: "flag", used by both the custom
        // marker and the tool, and "rock", used twice, are each stored once.
        assertEquals(List.of("rock", "camp", "flag", "pen", "dashed", "wake", "house"),
                     ((DefaultStringIndex)ed.getStrings()).getStrings());
        assertEquals(List.of("rock", "rock", "camp", "flag", "pen", "flag", "dashed", "wake", "house"),
                     List.of(name.getName(ed), type.getTypeName(ed), marker.getTypeName(ed),
                             custom.getIconName(ed), tool.getTypeName(ed), tool.getIconName(ed),
                             line.getPatternName(ed), action.getAction(ed), structure.getFactory(ed)));
    }

    @Test
    void filtersFindTheRightEntities() {
        EntityId child = add(new ChildOf(a));
        add(new ChildOf(b));
        assertEquals(Set.of(child), find(ChildOf.filter(a)));

        EntityId owned = add(new OwnedBy(a));
        add(new OwnedBy(b));
        assertEquals(Set.of(owned), find(OwnedBy.filter(a)));

        add(new ContainedIn(a, 1, 2));
        // The root-type filter must skip both the three-argument entry for a and the section
        // rooted at b.
        EntityId section = add(new ContainedIn(a, a, 0, 0, ContainedIn.TYPE_SECTION, 0));
        add(new ContainedIn(b, b, 0, 0, ContainedIn.TYPE_SECTION, 0));
        assertEquals(Set.of(section), find(ContainedIn.rootTypeFilter(a, ContainedIn.TYPE_SECTION)));

        EntityId ab = add(new CharacterRelationship(a, b, 1, 0, 0.0));
        EntityId ca = add(new CharacterRelationship(c, a, 1, 0, 0.0));
        EntityId ac = add(new CharacterRelationship(a, c, 1, 0, 0.0));
        add(new CharacterRelationship(b, c, 1, 0, 0.0));
        // connectionFilter(a) matches a on either side (ab, ca, ac but not bc); linkFilter(c, a)
        // is directional, so ac is excluded and only ca matches.
        assertEquals(Set.of(ab, ca, ac), find(CharacterRelationship.connectionFilter(a)));
        assertEquals(Set.of(ca), find(CharacterRelationship.linkFilter(c, a)));

        EntityId pab = add(new PortalLink(a, b, true));
        EntityId pac = add(new PortalLink(a, c, true));
        EntityId pcb = add(new PortalLink(c, b, true));
        // A null end of the portal filter leaves that end unconstrained.
        assertEquals(Set.of(pab, pac), find(PortalLink.filter(a, null)));
        assertEquals(Set.of(pab, pcb), find(PortalLink.filter(null, b)));
        assertEquals(Set.of(pab), find(PortalLink.filter(a, b)));

        EntityId l12 = add(new CustomMapLine(p1, p2, 0));
        EntityId l23 = add(new CustomMapLine(p2, p3, 0));
        add(new CustomMapLine(p1, p3, 0));
        // Only lines with an endpoint in t2 match: p1 to p3 crosses x 1500 but has no endpoint
        // there, so it is excluded.
        assertEquals(Set.of(l12, l23), find(CustomMapLine.filterTileId(t2.getId())));

        EntityId zone5 = add(new EncounterTrigger(a, 5, EncounterTrigger.TYPE_TEMPORARY));
        EntityId durable = add(new EncounterTrigger(a, 6, EncounterTrigger.TYPE_DURABLE));
        assertEquals(Set.of(zone5), find(EncounterTrigger.zoneFilter(5)));
        assertEquals(Set.of(durable), find(EncounterTrigger.typeFilter(EncounterTrigger.TYPE_DURABLE)));

        EntityId s1 = add(new StructureInfo(0, new BlockDataId(1), t1, null));
        add(new StructureInfo(0, new BlockDataId(2), t2, null));
        assertEquals(Set.of(s1), find(StructureInfo.tileFilter(t1)));

        EntityId trigger = add(TriggerInfo.create(t2, 4, 2));
        add(TriggerInfo.create(t1, 4, 2));
        assertEquals(Set.of(trigger), find(TriggerInfo.tileFilter(t2)));
    }

    @Test
    void changesReturnNewValuesAndKeepTheOld() {
        MapMarker marker = new MapMarker(a, 1, 2, 3);
        CustomMapMarker custom = new CustomMapMarker(1, 2, 3, 4);
        CustomMapLine line = new CustomMapLine(p1, p2, 5);
        ContainedIn in = new ContainedIn(a, b, 1, 2, ContainedIn.TYPE_SECTION, 9);
        PortalLink link = new PortalLink(a, b, true);
        TriggerInfo trigger = TriggerInfo.create(t1, 4, 2);
        // Snapshot of the originals, compared again at the end to prove no change method altered
        // them.
        String before = List.of(marker, custom, line, in, link, trigger).toString();

        assertEquals(new MapMarker(a, 1, 7, 3).toString(), marker.changeSize(7).toString());
        // changePosition(p2) replaces only the fourth value with t2's tile id.
        assertEquals(new CustomMapMarker(1, 2, 3, t2.getId()).toString(), custom.changePosition(p2).toString());
        assertEquals(new CustomMapMarker(1, 7, 3, 4).toString(), custom.changeSize(7).toString());
        assertEquals(new CustomMapMarker(1, 2, 7, 4).toString(), custom.changePinSize(7).toString());
        CustomMapLine moved = line.move(p2, p3);
        EntityId movedId = add(moved);
        // Only the moved copy was stored, with endpoints p2 and p3, so t1 finds nothing and t2
        // finds the copy.
        assertEquals(Set.of(), find(CustomMapLine.filterTileId(t1.getId())));
        assertEquals(Set.of(movedId), find(CustomMapLine.filterTileId(t2.getId())));
        assertEquals(5, moved.getPatternId());

        ContainedIn there = in.move(3, 4);
        ContainedIn elsewhere = in.move(c, c, 5, 6);
        assertEquals(new ContainedIn(a, b, 3, 4), there);
        assertEquals(new ContainedIn(c, c, 5, 6), elsewhere);
        // Both moves keep the section type 2 and the max stack size 9 from the original.
        assertEquals(List.of(2, 9, 2, 9), List.of(there.getType(), there.getMaxStackSize(),
                                                  elsewhere.getType(), elsewhere.getMaxStackSize()));
        assertEquals(new PortalLink(a, b, false), link.changeEnabled(false));
        assertEquals(TriggerInfo.create(t1, 4, 2, c).toString(), trigger.changeVisibility(c).toString());

        CharacterRelationship rel = new CharacterRelationship(a, b, 1, 0, 10.0);
        // The update yields level 3, type 2 at game time 60, while rel keeps level 1, type 0 and
        // time 10.
        CharacterRelationship updated = rel.updateLevel(3, 2, new WorldTime(60.0));
        assertEquals(List.of(a, b, 3, 2, 1, 0), List.of(updated.getSource(), updated.getTarget(),
                     updated.getLevel(), updated.getType(), rel.getLevel(), rel.getType()));
        assertEquals(60.0, updated.getUpdatedTime().getTotalGameSeconds(), 1e-6);
        assertEquals(10.0, rel.getUpdatedTime().getTotalGameSeconds(), 1e-6);
        assertEquals(before, List.of(marker, custom, line, in, link, trigger).toString());
    }

    @Test
    void registeredComponentsRoundTripThroughSerializer() throws Exception {
        // jME's Serializer has to be loaded before its FieldSerializer, as the network layer does:
        // the other order leaves FieldSerializer's statics null while Serializer registers its defaults
        Serializer.isReadOnly();
        ClientComponents.registerSerializers();
        // Counts the distinct registered types in the zenratia packages; adding or removing a
        // registered component changes the expected 41.
        assertEquals(41, Serializer.getSerializerRegistrations().stream().map(r -> r.getType())
                .filter(t -> t.getName().startsWith("zenratia.")).distinct().count());

        ObjectName name = new ObjectName(42);
        ByteBuffer buffer = ByteBuffer.allocate(64);
        Serializer.writeClassAndObject(buffer, name);
        // flip() moves the buffer from writing to reading from its start, so the read sees the
        // bytes just written.
        buffer.flip();
        assertEquals(name, Serializer.readClassAndObject(buffer));
    }
}
