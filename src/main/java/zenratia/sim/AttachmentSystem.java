/*
 * Attaches entities that carry an AttachedTo component to a parent rigid body as kinematic parts
 * of that body's shape, and publishes their positions to the zone network and to a BodyPosition
 * component. Entity changes are queued by a listener and applied only inside update(). Body load
 * and unload callbacks create or release all attachments of a parent. After each physics
 * integration, entries bound to a rig attachment point recompute their local transform. At each
 * zone endUpdate, pending static entries and all dynamic entries are sent, and then pending
 * removals. activeAttachments, childIndex, dynamicAttachments, toUpdate and toRemove are the
 * shared state these paths keep in step.
 */
package zenratia.sim;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.crig.AttachmentPoint;
import com.simsilica.crig.CharacterRig;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.ethereal.zone.ZoneManager;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ObjectStatusAdapter;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.net.ZoneNetworkListener;
import com.simsilica.ext.mphys.net.ZoneNetworkSystem;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.Group;
import com.simsilica.mblock.phys.KinematicInfo;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.Part;
import com.simsilica.mphys.PhysicsListener;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.es.AttachedTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Handles entities with AttachedTo components by setting them up as kinematic
 *  parts of the physics system.  This system depends on the physics system.
 *
 */
public class AttachmentSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(AttachmentSystem.class);
    
    private EntityData ed;
    private MPhysSystem<MBlockShape> physics;
    private PhysicsSpace<EntityId, MBlockShape> space;
    private ShapeFactory<MBlockShape> shapeFactory;
    
    // The entity listener to catch attachment creation/deletion changes
    private EntityChangeObserver entityListener = new EntityChangeObserver();
    
    // A listener to observe bodies being loaded and unloaded so that we can
    // create or release the attachments that belong to them.
    private BodyStatusObserver bodyListener = new BodyStatusObserver();
    
    // To monitor the physics tick rate and update the attachment locations
    // at the same time
    private PhysicsObserver physicsObserver = new PhysicsObserver();
    
    /**
     * Filled by EntityChangeObserver with AttachedTo and ShapeInfo changes only, and drained in
     * update(), so component changes are applied in the system's own update rather than inside the
     * listener callback.
     */
    private ConcurrentLinkedQueue<EntityChange> changes = new ConcurrentLinkedQueue<EntityChange>();
    
    // Keep track of what we've added so that we can release them
    // appropriately
    private Map<EntityId, AttachmentEntry> activeAttachments 
                = new HashMap<>();

    // Attachments indexed by their parent entity
    private Multimap<EntityId, AttachmentEntry> childIndex
                = MultimapBuilder.hashKeys().hashSetValues().build();
    
    private ZoneManager zones;
    private ZoneNetworkObserver zoneObserver = new ZoneNetworkObserver();
    /**
     * Entries whose transform must be sent once at the next zone endUpdate, which clears the set;
     * being a set, an entry added several times before a flush is sent once.
     */
    private Set<AttachmentEntry> toUpdate = new HashSet<>();
    /**
     * Attachment ids to drop from the zone manager at the next endUpdate; addAttachment takes an
     * id back out, so an attachment that is released and re-added before the flush is not removed
     * from zones.
     */
    private Set<EntityId> toRemove = new HashSet<>();
    
    /**
     * Entries with a live rig attachment point; they are repositioned after every physics step and
     * sent on every zone update. Membership is managed only by resetAttachment() and release().
     */
    private List<AttachmentEntry> dynamicAttachments = new ArrayList<>();
    
    public AttachmentSystem() {
    }

    /**
     * Builds a new map on each call from the parent's current entries; two attachments with the
     * same name collapse to one. An unknown parent gives an empty map because the multimap returns
     * an empty collection.
     */
    public Map<String, BodyAttachment> getAttachments( EntityId parent ) {
        Map<String, BodyAttachment> result = new HashMap<>();
        for( AttachmentEntry entry : childIndex.get(parent) ) {
            result.put(entry.attachmentName, entry);
        }
        return result;
    }
    
    /**
     * Registers the three listeners that drive this system (zone updates, body load/unload,
     * physics steps); terminate() removes the same three.
     */
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
        this.physics = getSystem(MPhysSystem.class, true);
        this.shapeFactory = getSystem(ShapeFactory.class, true);
        this.zones = getSystem(ZoneNetworkSystem.class, true).getZones();
        
        getSystem(ZoneNetworkSystem.class, true).addZoneNetworkListener(zoneObserver);
        
        this.space = physics.getPhysicsSpace();
        getSystem(MPhysSystem.class).getBinEntityManager().addObjectStatusListener(bodyListener);
        space.addPhysicsListener(physicsObserver);
    }

    protected void terminate() {
        getSystem(MPhysSystem.class).getBinEntityManager().removeObjectStatusListener(bodyListener);
        getSystem(ZoneNetworkSystem.class, true).removeZoneNetworkListener(zoneObserver);
        space.removePhysicsListener(physicsObserver);
    }
    
    /**
     * The entity listener is only active between start() and stop(); the cast requires the
     * EntityData to be an ObservableEntityData.
     */
    public void start() {
        ((ObservableEntityData)ed).addEntityComponentListener(entityListener);
    }

    /**
     * Applies queued changes in arrival order. A null AttachedTo means the component was removed,
     * so the attachment is released. A ShapeInfo change with a null component is skipped here.
     */
    public void update( SimTime time ) {
        EntityChange change = null;
        while( (change = changes.poll()) != null ) {
            if( change.getComponentType() == AttachedTo.class ) {
                AttachedTo att = (AttachedTo)change.getComponent();
                if( att == null ) {
                    removeAttachment(change.getEntityId());
                    continue;
                }
                updateAttachment(change.getEntityId(), att);
            } else if( change.getComponentType() == ShapeInfo.class ) {
                ShapeInfo info = (ShapeInfo)change.getComponent();
                if( info != null ) {
                    updateShape(change.getEntityId(), info);
                }
            }
        }    
    }

    public void stop() {    
        ((ObservableEntityData)ed).removeEntityComponentListener(entityListener);
    }

    /**
     * Called from PhysicsObserver after each integration step, so rig-bound attachments follow the
     * rig at the physics rate.
     */
    protected void updateAttachmentPositions() {
        if( dynamicAttachments.isEmpty() ) {
            return;
        }
 
        // Attachments with an attachment point are reset every frame
        // as the attachment point can move.
        for( AttachmentEntry att : dynamicAttachments ) {
            att.resetPosition();
        }
    }

    /**
     * A new attachment is only created when its parent body is already in the bin index; otherwise
     * the change is dropped with a warning. It can still be created later by objectLoaded(), which
     * searches for attachments by parent. An existing entry just takes the new AttachedTo.
     */
    protected void updateAttachment( EntityId attachment, AttachedTo to ) {
        AttachmentEntry entry = activeAttachments.get(attachment);
        if( entry == null ) {
            RigidBody<EntityId, MBlockShape> body  = space.getBinIndex().getRigidBody(to.getParent());
            if( body != null ) {
                addAttachment(body, attachment, to);
            } else {
                log.warn("updateAttachment() No body for ID:" + to.getParent());
            }
        } else {
            entry.update(to);
        }
    }

    /**
     * Shape changes for attachments that are not active are ignored; addAttachment() reads the
     * current ShapeInfo itself when the entry is created.
     */
    protected void updateShape( EntityId attachment, ShapeInfo shape ) {
        AttachmentEntry entry = activeAttachments.get(attachment);        
        if( entry != null ) {
            entry.updateShape(shape);
        }
    }

    /**
     * Unindexes the entry from both maps before release(), which removes its part and queues its
     * zone removal.
     */
    protected void removeAttachment( EntityId attachment ) {
        AttachmentEntry entry = activeAttachments.remove(attachment);
        if( entry == null ) {
            // Then it was probably never added
            return;
        }
        
        childIndex.remove(entry.parent, entry);

        if( log.isTraceEnabled() ) {
            log.trace("Remove " + attachment + " from:" + entry.parent);
        }
        entry.release();
    }

    /**
     * Used when a parent body loads: it reads the current AttachedTo, because only the attachment
     * id is known there.
     */
    protected void addAttachment( RigidBody<EntityId, MBlockShape> body, EntityId attachmentId ) {
        AttachedTo to = ed.getComponent(attachmentId, AttachedTo.class);
        if( to == null ) {
            log.warn("No AttachedTo component found in addAttachment(), body:" 
                        + body + ", attachmendId:" + attachmentId);
            return;
        }
        addAttachment(body, attachmentId, to);
    }
    
    /**
     * The entry is registered in both indexes before update() and updateShape() run, because those
     * calls may queue it in toUpdate or dynamicAttachments. The shape is applied last so its
     * resetAttachment() sees the stored AttachedTo.
     */
    protected void addAttachment( RigidBody<EntityId, MBlockShape> body, EntityId attachmentId, AttachedTo to ) {
        if( log.isTraceEnabled() ) {
            log.trace("addAttachment(" + attachmentId + ") to:" + body.id);
        }
        AttachmentEntry entry = new AttachmentEntry(body, attachmentId, to);
        
        toRemove.remove(attachmentId);
        activeAttachments.put(attachmentId, entry);        
        childIndex.put(body.id, entry);
        entry.update(to);
        ShapeInfo shape = ed.getComponent(attachmentId, ShapeInfo.class);
        if( shape != null )  {
            entry.updateShape(shape);
        }
    }

    
    /**
     * Queues only AttachedTo and ShapeInfo changes; all other component types are ignored.
     */
    private class EntityChangeObserver implements EntityComponentListener {
        public void componentChange( EntityChange change ) {
            Class type = change.getComponentType();
            if( type != AttachedTo.class && type != ShapeInfo.class ) {
                return;
            }
            changes.add(change);
        }
    }
    
    private class BodyStatusObserver extends ObjectStatusAdapter<MBlockShape> {
        
        @Override
        public void objectLoaded( EntityId entity, RigidBody<EntityId, MBlockShape> body ) {
             if( log.isTraceEnabled() ) {
                log.trace("objectLoaded(" + entity + ")");
            }
            // Look for attachments to this entity
            ComponentFilter<AttachedTo> filter = Filters.fieldEquals(AttachedTo.class, "parent", entity);            
            // Only entities that have both AttachedTo and ShapeInfo are found, so an attachment
            // without a ShapeInfo is not recreated when its parent loads.
            for( EntityId attachmentId : ed.findEntities(filter, AttachedTo.class, ShapeInfo.class) ) {
                if( log.isTraceEnabled() ) {
                    log.trace(" found attachment:" + attachmentId);
                }
                addAttachment(body, attachmentId); 
            }
        }

        @Override
        public void objectUnloaded( EntityId entity, RigidBody<EntityId, MBlockShape> body ) {
            if( log.isTraceEnabled() ) {
                log.trace("objectUnloaded(" + entity + ")");
            }
            // Clean up any attachments associated with this unloaded object
            for( AttachmentEntry entry : childIndex.removeAll(entity) ) {
                if( log.isTraceEnabled() ) {
                    log.trace(" removing:" + entry.attachment);
                }
                activeAttachments.remove(entry.attachment);
                entry.release();
            }
        }
    }     

    /**
     * Ties attachment repositioning to the physics step rather than to the game system update.
     */
    private class PhysicsObserver implements PhysicsListener<EntityId, MBlockShape> {

        public void afterIntegrate(long frameTime, double step) {
            updateAttachmentPositions();
        }
    } 
    
    /**
     * Per-attachment state. offset and rotation hold the transform relative to the parent body;
     * they are mutated in place and read by the zone observer.
     */
    private class AttachmentEntry implements BodyAttachment {
        EntityId parent;
        EntityId attachment;
        AttachedTo attachedTo;
        int attachmentId;
        String attachmentName;
        ShapeInfo shapeInfo;
        Part part;
        RigidBody<EntityId, MBlockShape> body;
        BodyPosition pos;
        /**
         * Sent with each BodyPosition frame; release() clears it so the final frame marks the
         * attachment hidden.
         */
        boolean visible = true;      

        AttachmentPoint attachmentPoint;
        Vec3d offset = new Vec3d();
        Quatd rotation = new Quatd();
       
        /**
         * Reuses an existing BodyPosition component if the attachment already has one, and
         * otherwise creates and sets a new one.
         */
        public AttachmentEntry( RigidBody<EntityId, MBlockShape> body, EntityId attachment, AttachedTo to ) {
            this.parent = body.id;
            this.body = body;        
            this.attachment = attachment;
            this.attachedTo = to;
            this.attachmentId = to.getAttachmentId();
            this.attachmentName = to.getAttachmentName(ed);
            
            // Figure out if the entity already has a BodyPosition
            this.pos = ed.getComponent(attachment, BodyPosition.class);
            if( pos == null ) {
                pos = new BodyPosition(3);                
                ed.setComponent(attachment, pos);
            }
        }

        public EntityId getParent() {
            return parent;
        }
        
        public EntityId getAttachment() {
            return attachment;
        }
        
        public String getAttachmentName() {
            return attachmentName;
        }
        
        public RigidBody<EntityId, MBlockShape> getBody() {
            return body;
        }
        
        public Part getPart()  {
            return part;
        }
        
        /**
         * Detaches the part by clearing the shape, stops per-frame updates, and queues both a last
         * zone update (with visible now false) and a zone removal. The BodyPosition component is
         * removed only when pos reports a last parent id.
         */
        public void release() {
            updateShape(null);
            if( attachmentPoint != null ) {
                dynamicAttachments.remove(this);
                attachmentPoint = null;
            }
            toRemove.add(attachment);
            toUpdate.add(this);
            visible = false;
            
            if( log.isTraceEnabled() ) {
                log.trace("Removing BodyPosition for:" + attachment);
            }
            if( pos.getLastParentId() != null ) {
                ed.removeComponent(attachment, BodyPosition.class);
            }
        }
        
        /**
         * With a point, the AttachedTo offset is rotated by the point's rotation and added to the
         * point's translation. For example, a point at (0,1,0) rotated 90 degrees about Y with
         * offset (0,0,0.5) gives (0.5,1,0). v is computed before multLocal, so the offset is not
         * also turned by the attachment's own rotation. Without a point, the AttachedTo values are
         * used directly.
         */
        protected void resetPosition() {
            if( attachmentPoint != null ) {
                attachmentPoint.update(); 
                offset.set(attachmentPoint.getTranslation());
                rotation.set(attachmentPoint.getRotation());
                Vec3d v = rotation.mult(attachedTo.getOffset());
                rotation.multLocal(attachedTo.getRotation());
                offset.addLocal(v);
            } else {
                offset.set(attachedTo.getOffset());
                rotation.set(attachedTo.getRotation());
            }    
            
            // With no shape there is no part to move, but offset and rotation are still kept for
            // the zone updates.
            if( part != null ) { 
                part.setLocalPosition(offset);
                part.setLocalOrientation(rotation);
                part.updateKinematicInfo();
            }
        }
        
        /**
         * Looks up a named point only when the body's shape is a CharacterRig; otherwise the
         * previous attachmentPoint is kept. Gaining a point adds the entry to dynamicAttachments,
         * and losing one removes it. An entry without a point is queued once in toUpdate, because
         * it is not resent every frame.
         */
        protected void resetAttachment() {
            AttachmentPoint old = attachmentPoint;
            
            if( attachmentName != null && body.shape instanceof CharacterRig ) {
                CharacterRig crig = (CharacterRig)body.shape;
                attachmentPoint = crig.getAttachmentPoint(attachmentName);
                if( log.isTraceEnabled() ) {
                    log.trace("Found attachment point:" + attachmentPoint);
                }
            }
                        
            if( old != null && attachmentPoint == null ) {
                // The attachment point went away so it no longer
                // needs per-frame updates.
                dynamicAttachments.remove(this);
            } else if( old == null && attachmentPoint != null ) {
                dynamicAttachments.add(this);
            }
            
            resetPosition();
            if( attachmentPoint == null ) {
                // No need for dynamics
                toUpdate.add(this);
            }
        }        
        
        /**
         * A change of parent is refused with a warning, and the entry keeps its old AttachedTo and
         * transform.
         */
        public void update( AttachedTo to ) {
            if( log.isTraceEnabled() ) {
                log.trace("update attachment:" + to);
            }
            if( !Objects.equals(parent, to.getParent()) ) {
                log.warn("Changing parents not yet supported:" + to + "  from:" + parent);
                return;
            }
            this.attachedTo = to;
            resetAttachment();
        }
        
        /**
         * Equal ShapeInfo values are a no-op. Otherwise the old part is taken out of the parent's
         * group first, so a null shape leaves the body without this part.
         */
        public void updateShape( ShapeInfo shapeInfo ) {
        
            if( Objects.equals(shapeInfo, this.shapeInfo) ) {
                return;
            }
                
            log.info("update shape:" + shapeInfo);
                                    
            this.shapeInfo = shapeInfo;
            
            if( log.isTraceEnabled() ) {
                log.trace("Cog before:" + body.shape.getMass().getCog());
            }
            
            if( part != null && body.shape.getPart() instanceof Group ) {
                ((Group)body.shape.getPart()).removeChild(part);
                if( log.isTraceEnabled() ) {
                    log.trace("Cog after remove:" + body.shape.getMass().getCog());
                }
            }
                                
            if( shapeInfo == null ) {
                part = null;
                return;
            }

            // The new part gets a mass of 0.001; the trace output before and after shows its
            // effect on the parent's centre of gravity.
            MBlockShape shape = shapeFactory.createShape(shapeInfo.getShapeName(ed), 
                                                         shapeInfo.getScale(), 
                                                         new Mass(0.001));
            part = shape.getPart();
            if( log.isTraceEnabled() ) {            
                log.trace("created part:" + part);
            }
            // A body whose root part is not a Group is morphed into a new shape, a "holder" group
            // that wraps the old root part. Later attachments then add to that same group.
            if( !(body.shape.getPart() instanceof Group) ) {
                // Wrap the existing part in a holder group
                if( log.isTraceEnabled() ) {
                    log.trace("creating holder");
                }
                Group group = new Group("holder");
                group.addChild(body.shape.getPart());
                MBlockShape newShape = new MBlockShape(group);
                body.morph(newShape);
                          
            }
            ((Group)body.shape.getPart()).addChild(part);
            // Tags the part with the attachment's entity id as its kinematic info.
            part.setKinematicInfo(new KinematicInfo(attachment));
            if( log.isTraceEnabled() ) {
                log.trace(attachmentName + " kinematic part id:" + attachment 
                            + " parent:" + parent + " body:" + body.id);
                log.trace("body:" + body);
                log.trace("driver:" + body.getControlDriver());
            }
                        
            // If we have a physics controller that is interested in attachments,
            // let's update it.
            if( body.getControlDriver() instanceof CharacterDriver ) {
                ((CharacterDriver)body.getControlDriver()).updateAttachment(attachmentName, this);
            }
            // Re-applies the transform to the new part, since a fresh part has no local position
            // yet.
            if( attachedTo != null ) {            
                resetAttachment();
            }

            if( log.isTraceEnabled() ) {
                log.trace("Cog after:" + body.shape.getMass().getCog());
            }
        }
    }  
    
        
    /**
     * beginUpdate records the frame time, and endUpdate stamps all frames sent in that zone update
     * with it.
     */
    private class ZoneNetworkObserver implements ZoneNetworkListener {
    
        private long frameTime;
        
        public void beginUpdate( long frameTime ) {
            this.frameTime = frameTime;
        }
        
        /**
         * Sends the once-only entries first and clears them, then every dynamic entry, and then
         * the removals.
         */
        public void endUpdate() {
            // First do the at rest entries
            for( AttachmentEntry entry : toUpdate ) {
            
                // Skip entries without a body
                if( entry.body == null ) {
                    continue; 
                }
                
                // The attachment is reported active unless its parent body is sleepy, and it uses
                // the parent body's world bounds.
                boolean active = !entry.body.isSleepy();
                zones.updateEntity(entry.parent.getId(), entry.attachment.getId(), active, 
                                   entry.offset, entry.rotation, entry.body.getWorldBounds()); 
                entry.pos.addFrame(frameTime, entry.parent, entry.offset, entry.rotation, entry.visible); 
            }            
            toUpdate.clear();
            
            // Second do the live entries
            if( !dynamicAttachments.isEmpty() ) {
                for( AttachmentEntry entry : dynamicAttachments ) {
                    
                    // Skip entries without a body
                    if( entry.body == null ) {
                        continue;
                    }

                    boolean active = !entry.body.isSleepy();
                    zones.updateEntity(entry.parent.getId(), entry.attachment.getId(), active, 
                                       entry.offset, entry.rotation, entry.body.getWorldBounds()); 
                    entry.pos.addFrame(frameTime, entry.parent, entry.offset, entry.rotation, entry.visible); 
                }
            }
            
            // Only remove the toRemove mappings after live updates so
            // that we get a chance to update network state before removing.
            for( EntityId id : toRemove ) {
                if( log.isTraceEnabled() ) {
                    log.trace("zones remove:" + id);
                }
                zones.remove(id.getId());
            }
            toRemove.clear();           
        }        
    }
}
