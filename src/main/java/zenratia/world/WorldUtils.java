package zenratia.world;

import com.jme3.math.ColorRGBA;
import com.simsilica.mathd.Vec3d;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that search the fractal for a spawn point and render map previews. The only
 * shared state is the logger.
 */
public class WorldUtils {

    static Logger log = LoggerFactory.getLogger(WorldUtils.class);

    public static Vec3d findSpawnOld( WorldFractal fractal ) {

        // Start at a fixed point
        double originalX = 3.859375;
        double originalZ = 3.859375;

        double radius = 32768;
        double resolution = 1024;

        // Find a good trivial height 
        Vec3d result = findSpawnOld( fractal, originalX * 4096, originalZ * 4096,
                                     radius, resolution );

        // Ok, now the real hillstation finder
        result = findSpawn( fractal, result.x, result.z, radius/32, resolution/32 );

        return result;
    }
    
    public static Vec3d findSpawnOld( WorldFractal fractal,
                                      double xStart, double zStart,
                                      double radius, double resolution ) {
        Vec3d best = null;
        double max = 0;
        double step = radius*2 / resolution;
        for( double x = xStart - radius; x <= xStart + radius; x += step ) {
            for( double z = zStart - radius; z <= zStart + radius; z += step ) {
                double y = fractal.getEstimatedElevation(x,z);
                // The first sample always seeds best, so unlike findSpawn this returns a point
                // even when every elevation is negative.
                if( best == null ) {
                    max = y;
                    best = new Vec3d(x, y, z);
                } else if( y > max ) {
                    max = y;
                    best.set(x,y,z);
                }                
            }
        }         
 
        // Offset the position a bit so that we have the best
        // angle of view either way... 
        best.addLocal( 0.5, 0, 0.5 );
        return best;
    }

    public static Vec3d findSpawn( WorldFractal fractal ) {
        return findSpawn( fractal, 0, 0, 32768, 256 );
    }
    
    public static Vec3d findSpawn( WorldFractal fractal,
                                   double xStart, double zStart,
                                   double radius, double resolution ) {
        double scanRads = Math.toRadians(15); 
        int radialCount = 360 / 15;
        double scanRadius = 16*256;
        double radiusDelta = 64;
        int scanCount = (int)(scanRadius/ radiusDelta);
        int searchCount = 0;
        int sampleCount = 0;
        Vec3d best = null;
        double max = 0;
        double minDist = Double.POSITIVE_INFINITY;
        // findSpawn(fractal) gives step 256 over ±32768, a 257 × 257 grid. The <= bound includes
        // the far edge because these values are exact in double.
        double step = radius*2 / resolution;
        for( double x = xStart - radius; x <= xStart + radius; x += step ) {
            for( double z = zStart - radius; z <= zStart + radius; z += step ) {
                double y = fractal.getEstimatedElevation(x,z);
                sampleCount++; 
                // Only points strictly higher than the best so far get the costly radial test.
                // Since max starts at 0, points at or below zero are never chosen. Each tested
                // point costs up to 24 × 65 elevation samples.
                if( y <= max ) {
                    continue;
                }
                searchCount++;   
                Vec3d center = new Vec3d(x, y, z);


                // Let's do a radial sampling: count the directions
                // that reach water within the scan radius
                int waterCount = 0;
                Vec3d sample = new Vec3d();
                for( int i = 0; i < radialCount; i++ ) {
                    double a = i * scanRads;
                    double sin = Math.sin(a);
                    double cos = Math.cos(a);
                    // j runs from 0 to 64 inclusive, so each ray ends exactly at scanRadius. At j
                    // = 0 the sample is the centre, which lies above zero and never counts as
                    // water.
                    for( int j = 0; j <= scanCount; j++ ) {
                        double dist = j * radiusDelta;
                        sample.set( x + cos * dist,
                                    0,
                                    z + sin * dist );
                        sample.y = fractal.getEstimatedElevation( sample.x, sample.z );

                        if( sample.y < 0 ) {
                            waterCount++;
                            break;
                        }
                    }
                }                
                // A point is rejected only when all 24 rays reach water within 4096 units. One ray
                // that stays on land is enough to keep it.
                if( waterCount == radialCount ) {
                    continue;
                }
                best = center;
                max = y;
            }
        }         
        log.info( "Tested " + searchCount + " points out of " + sampleCount + " samples" );
 
        // Offset the position a bit so that we have the best
        // angle of view either way... 
        best.addLocal( 0.5, 0, 0.5 );
        return best;
    }
    
    /**
     *  Creates a rudimentary preview image for the world map.
     */
    public static BufferedImage createMapImage( WorldFractal fractal,
                                                Vec3d spawn,
                                                int imageSize,
                                                double xStart, double zStart,
                                                double mapSize  ) {
        // createPreview lays out each pixel as A, R, G, B bytes, top row first. A ByteBuffer reads
        // big-endian by default, so each int from asIntBuffer packs those four bytes exactly as
        // TYPE_INT_ARGB expects. The array holds imageSize*imageSize*4 bytes, which matches the
        // raster's int count.
        ByteBuffer data = ByteBuffer.wrap(createPreview(fractal, spawn, imageSize, xStart, zStart, mapSize));
        BufferedImage image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
        int[] outArray = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        IntBuffer argbBuff = data.asIntBuffer();
        argbBuff.clear();
        argbBuff.get(outArray);
        return image;
    }

    /** Creates a simple byte array in ARGB form that represents one 
     *  pixel per cell in a square region of the map. */
    public static byte[] createPreviewOld( WorldFractal fractal, int imageSize,
                                           double xStart, double zStart,
                                           double mapSize ) {
        // This runs the full default spawn scan before any drawing.
        Vec3d spawn = findSpawn(fractal);
        log.info( "spawn:" + spawn );
    
        int[][] type = new int[imageSize][imageSize];
        int[][] color = new int[imageSize][imageSize];
        
        double size = mapSize;
        double scale = size / imageSize;
        
        // Flipping the starting point for z so that +z is up
        // like we expect for images.
        double x = xStart;
        double z = zStart + size - scale;
        
        for( int i = 0; i < imageSize; i++ ) {
            x = xStart;
            for( int j = 0; j < imageSize; j++ ) {
                double y = fractal.getEstimatedElevation(x, z);
                double w = fractal.getWaterLevel( x, y, z );
                if( y > w ) {
                    // The sign marks land (> 0) against water. j is the column (x) and i is the
                    // row.
                    type[j][i] = (int)y;
                } else {
                    type[j][i] = -Math.abs((int)y);
                } 
                x += scale;   
            }
            z -= scale;
        }

        // Add water fade
        int margin = imageSize / 16;
        double mult = 255.0 / margin;
        for( int i = 0; i < imageSize; i++ ) {
            boolean last = type[0][i] > 0;
            int fade = 0;
            for( int j = 0; j < imageSize; j++ ) {
                boolean val = type[j][i] > 0;
                if( val == last 
                    && fade > 0 ) {
                    // fade
                    double s = (double)fade / margin;
                    if( last ) {
                        int g = (color[j][i] >> 8) & 0xff;
                        color[j][i] = (Math.max(g, (int)(s*255) & 0xff)) << 8; 
                    } else {
                        int b = color[j][i] & 0xff;
                        color[j][i] = (Math.max(b, (int)(s*255) & 0xff) ); 
                    }
                        
                    fade--;
                } else if( val != last ) {
                    // Create a horizontal line
                    color[j][i] = 0xffffffff;                    
                    if( j > 0 ) {
                        color[j-1][i] = 0xffffffff;
                    }
                    
                    // setup the fade count
                    fade = margin;
                } 
                last = val;               
            }      
            // The backward pass starts from the last cell, so fades spread in both directions from
            // each edge.
            last = type[imageSize-1][i] > 0;
            fade = 0;
            for( int j = imageSize-1; j >= 0; j-- ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last
                    && fade > 0 ) {
                    // fade
                    double s = (double)fade / margin;
                    if( last ) {
                        int g = (c >> 8) & 0xff;
                        color[j][i] = (Math.max(g, (int)(s*255) & 0xff)) << 8; 
                    } else {
                        int b = c & 0xff;
                        color[j][i] = (Math.max(b, (int)(s*255) & 0xff) ); 
                    }
                    fade--;
                } else if( val != last ) {
                    // Create a horizontal line
                    color[j][i] = 0xffffffff;
                    if( j > 0 ) {
                        color[j-1][i] = 0xffffffff;
                    }
                    
                    // setup the fade count
                    fade = margin;
                } 
                last = val;               
            }                   
        }
            
        // horizontal pass
        for( int j = 0; j < imageSize; j++ ) {
            boolean last = type[j][0] > 0;
            int fade = 0;
            for( int i = 0; i < imageSize; i++ ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last ) {
                    // fade
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;            
                    // c > 0 skips unshaded cells (0) and outline cells (negative).
                    if( c > 0 ) {
                        if( val ) {
                            // Don't let us be any higher than our current gradiant.  This limits
                            // the lateral pass to not exceed the previous pass.
                            fade = Math.max(fade, (int)(g / mult));
                        } else {
                            fade = Math.max(fade, (int)(b / mult));
                        }
                        fade = Math.min(margin, fade);
                    }
                    if( fade > 0 ) {
                        double s = (double)fade / margin;
                        if( last ) {
                            color[j][i] = (Math.max(g, (int)(s*255) & 0xff)) << 8; 
                        } else {
                            color[j][i] = (Math.max(b, (int)(s*255) & 0xff) ); 
                        }               
                    }
                    // fade can go below zero here; only fade > 0 is tested.
                    fade--;
                } else if( val != last ) {
                    // Create a horizontal line
                    color[j][i] = 0xffffffff;                    
                    if( i > 0 ) {
                        color[j][i-1] = 0xffffffff;
                    }
                    
                    // setup the fade count
                    fade = margin;
                } 
                last = val;               
            } 
               
            last = type[j][imageSize-1] > 0;
            fade = 0;
            for( int i = imageSize-1; i >= 0; i-- ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last ) {
                    // fade
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;            
                    if( c > 0 ) {
                        if( val ) {
                            // Don't let us be any higher than our current gradiant.  This limits
                            // the lateral pass to not exceed the previous pass.
                            fade = Math.max(fade, (int)(g / mult));
                        } else {
                            fade = Math.max(fade, (int)(b / mult));
                        }
                        fade = Math.min(margin, fade);
                    }
                    if( fade > 0 ) {
                        double s = (double)fade / margin;
                        if( last ) {
                            color[j][i] = (Math.max(g, (int)(s*255) & 0xff)) << 8; 
                        } else {
                            color[j][i] = (Math.max(b, (int)(s*255) & 0xff) ); 
                        }               
                    }
                    fade--;
                } else if( val != last ) {
                    // Create a horizontal line
                    color[j][i] = 0xffffffff;                    
                    if( i > 0 ) {
                        color[j][i-1] = 0xffffffff;
                    }
                    
                    // setup the fade count
                    fade = margin;
                } 
                last = val;               
            }                    
        } 
        
        // Setup the spawn placeholder
        double xSpawn = (spawn.x - xStart) / scale;
        // Rows are flipped like the map's: row 0 is the highest z
        double zSpawn = imageSize - 1 - (spawn.z - zStart) / scale;
        log.info( "xSpawn:" + xSpawn + " zSpawn:" + zSpawn );
        double spawnSizeSq = 9;
        byte[] img = new byte[imageSize*imageSize*4];
        int pos = 0;
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int c = color[j][i];
                // Outline cells hold 0xffffffff, which is a negative int, and are drawn opaque
                // black.
                if( c < 0 ) {
                    img[pos++] = (byte)0xff;
                    img[pos++] = 0;
                    img[pos++] = 0;
                    img[pos++] = 0;                    
                } else {
                    // See if we are the spawn point
                    double dx = j - xSpawn;
                    double dz = i - zSpawn;
                    double d = dx * dx + dz * dz; 
                    if( d <= spawnSizeSq ) {
                        double alpha = 1.0 - d/spawnSizeSq;
                        img[pos++] = (byte)(255 * alpha);
                        
                        // The spawn point is drawn in a kind of yellow
                        img[pos++] = (byte)(255 * alpha);
                        img[pos++] = (byte)(60 * alpha);
                        img[pos++] = 0;
                    } else {                   
                        int r = 0;
                        int g = (c >> 8) & 0xff;
                        int b = c & 0xff;
                        double a = Math.max(g, b) / 255.0;
                        if( g > 0 ) {                            
                            // The byte cast keeps only the low eight bits, so 0x255 is written as
                            // 0x55.
                            g = 0x255; b = 0;
                            a *= a;
                            a *= 196;
                        } else if( b > 0 ) {
                            g = 0x000;
                            b = 0x255;
                            a *= 64;
                        }                          
                        img[pos++] = (byte)a;
                        img[pos++] = (byte)r;
                        img[pos++] = (byte)g;
                        img[pos++] = (byte)b;
                    }
                }
            }
        }
        return img;        
    }
    
    public static byte[] createPreview( WorldFractal fractal, int imageSize,
                                           double xStart, double zStart,
                                           double mapSize ) {

        Vec3d spawn = findSpawn(fractal);
        return createPreview( fractal, spawn, imageSize, xStart, zStart, mapSize );
    }

    public static byte[] createPreview( WorldFractal fractal, Vec3d spawn,
                                        int imageSize,
                                        double xStart, double zStart,
                                        double mapSize ) {
    
log.info( "createPreview(" + spawn + ", " + imageSize + ", " + xStart + ", " + zStart + ", " + mapSize + ")" );

        int[][] elevation = new int[imageSize][imageSize];
        int[][] color = new int[imageSize][imageSize];
        double[][] special = new double[imageSize][imageSize];
                        
        int grassColor = 0x5500;
        int waterColor = 0x0055;
        int maxHeight = (int)(0.625 * 1024);
        int seaLevel = (int)(0.125 * 1024);
        int treeLine = 618;
        
        BioInfo bio = new BioInfo();
        ColorRGBA target = new ColorRGBA();
        // Light green
        ColorRGBA lightWater = new ColorRGBA(0.5f, 0.7f, 0.2f, 1);
        // Dark green for tree covered land
        ColorRGBA dirt = new ColorRGBA(0, 0.25f, 0.01f, 1);  // not just dirt, has the foliage level applied
        // White
        ColorRGBA deepWater = new ColorRGBA(1f, 1f, 1f, 1);
        // The color of ice, where it pops up near the poles
        ColorRGBA ice = new ColorRGBA(0.7f, 0.8f, 0.9f, 1);
        // The color of sand, which is used for visual variation along the beach
        ColorRGBA sand = new ColorRGBA(1f, 0.9f, 0.5f, 1);
        // The color of dirt, which is used for additional variation on the land
        ColorRGBA bareDirt = new ColorRGBA(0.5f, 0.4f, 0.35f, 1);
        
        double size = mapSize;
        double scale = size / imageSize;
        
        // Flipping the starting point for z so that +z is up
        // like we expect for images.
        double x = xStart;
        // Row 0 is the highest-z row. Example: imageSize 256 and mapSize 1024 give scale 4, so row
        // 0 samples zStart+1020 and row 255 samples zStart.
        double z = zStart + size - scale;
        
        for( int i = 0; i < imageSize; i++ ) {
            x = xStart;
            for( int j = 0; j < imageSize; j++ ) {
                double y = fractal.getEstimatedElevation(x, z);
                double w = fractal.getWaterLevel( x, y, z );
                // Negative means water. The cast truncates toward zero, so a cell less than one
                // unit below water level stores 0. Such a cell is drawn with land alpha and
                // matches either side in the shoreline test.
                elevation[j][i] = (int)(y - w);
                if( y >= w ) {              
                    fractal.getBioInfo( x, y, z, bio );

                    // If the temperature is low enough then we start blending
                    // ice as the prominent color based on temperature.
                    boolean frozen = bio.temperature <= 0.2857;
                    double freeze = 0;
                    if( frozen ) {
                        // freeze runs from 0 at the threshold to 1 at temperature 0. Example:
                        // temperature 0.1 gives about 0.65.
                        freeze = 1.0 - bio.temperature / 0.2857;
                    }
    
                    special[j][i] = freeze;
    
                    // Ok so the color gets applied by background ground type
                    // (sand, dirt, rock, or ice) but then blended with an appropriate
                    // vegetation color based on condistions.                
                    int type = 1;
                    if( y > treeLine ) {
                        type = 2;
                        
                        // It's too high for any foliage
                    } else if( bio.vegetationLevel < 0.1 
                               && bio.temperature > 0.5 ) {
                        // The land is basically sandy
                        type = 0;
                        // We'll use special to highlight the dryness
                        special[j][i] = (bio.temperature - 0.5) / 0.5;
                    } else if( frozen && bio.precipitation > 0.5 ) { 
                        // (0.2857 - temperature)/0.2857 equals freeze, so the cell is ice when
                        // precipitation + freeze/2 > 0.8. Example: precipitation 0.6 with freeze
                        // 0.5 gives 0.85.
                        if( bio.precipitation + ((0.2857 - bio.temperature)/0.2857) * 0.5 > 0.8 ) {
                            // It's solid ice
                            type = 3;
                        } else {
                            // Otherwise, it's just frozen dirt
                            type = 1;
                        }
                    }
                    
                    double foliage = bio.vegetationLevel;

                    // And the number of available nutrients can augment
                    // the foliage 
                    double wetness = bio.precipitation;
                    // Sand turned into dirt here always passes the next check. Wetness drops to at
                    // least 0.16667 and foliage stays below 0.16666, so its foliage becomes
                    // soilQuality.
                    if( type == 0 && wetness >= 0.5 && foliage < 0.16666 ) {
                        // It's wet, sandy and fertile
                        type = 1; // dirt
                        wetness -= 0.33333; // it doesn't matter too much but this
                                            // is to make it not as overwhelming
                                            // since there is only one or two
                                            // blades per 3 cells.                            
                                            // The few blades will still make a visual difference.
                    }
                    if( wetness >= 0.16666 && foliage < 0.16666 && type == 1 ) { // 1/6 of a tree/plant              
                        foliage = bio.soilQuality;
                        if( !frozen ) {
                            // And the result should still get lowered becasue
                            // of freezing.. freezing is its own term (see below)
                            wetness -= 0.33333;  // 2/6 of a tree
                        }
                    }
                    
                    switch( type ) {
                        case 0: target.set(sand); 
                            if( frozen ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }
                            break;
                        case 1: target.set(bareDirt); 
                            if( frozen ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }
                            break;
                        case 2: target.set(0.5f, 0.5f, 0.5f, 1); 
                            if( frozen ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }
                            break;
                        case 3: target.set(ice); break;
                        default: target.set(1, 0, 0, 1);
                            break;
                    }
 
                    if( !frozen ) {
                        if( foliage < 0.16666 ) {
                            // interpolateLocal moves toward dirt by the given fraction, so foliage
                            // reaches the full tint at 1/6.
                            target.interpolateLocal( dirt, (float)(foliage/0.16666) ); 
                                                          
                            // Emphasize it a little if we are a little dry
                            special[j][i] = (1.0 - foliage/0.16666)*0.5;
                        } else {
                            target.interpolateLocal( dirt, 1f ); 
                        }             
                    } else {
                    
                        // And, of course, cold tundra
                        double l = 1.0-freeze;
                        // Squaring makes vegetation fade quickly with cold. Example: freeze 0.5
                        // leaves a quarter of the dirt blend.
                        l = l*l;
                        if( foliage < 0.16666 ) {                    
                            target.interpolateLocal( dirt, (float)((l*foliage)/0.16666) ); 
                        } else {
                            target.interpolateLocal( dirt, (float)(l) ); 
                        }                        
                    }

                    // Set the final color
                    color[j][i] = target.asIntARGB();
                } else {
                    // It's all water here
                    color[j][i] = waterColor;
                } 
                x += scale;  
                  
            }
            z -= scale;
        }

        // Add water fade
        int margin = imageSize / 16;
        double mult = 255.0 / margin;
        
        // Make a distance transform
        int maxDistanceSq = margin*margin + margin*margin;
        double maxDistance = Math.sqrt(maxDistanceSq);
        int[][] dist = new int[imageSize][imageSize];
        // Brute-force distance transform. dist gets the squared pixel distance to the nearest cell
        // across the water line, searched in a window from -margin to margin-1 on each axis. If no
        // such cell is found, it stays at 2*margin*margin. Example: imageSize 256 gives margin 16,
        // a cap of 512 and about 1024 neighbour checks per pixel.
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int h = elevation[j][i]; 
                int min = maxDistanceSq;
                for( int s = -margin; s < margin; s++ ) {
                    for( int t = -margin; t < margin; t++ ) {
                        int is = i + s;
                        if( is < 0 || is >= imageSize ) {
                            continue;
                        }
                        int jt = j + t;
                        if( jt < 0 || jt >= imageSize ) {
                            continue;
                        }
                        int n = elevation[jt][is];
                        // A neighbour counts only if it lies on the other side of the water line.
                        // An elevation of exactly zero matches either side. The offset 0,0 never
                        // matches, because there n equals h.
                        if( (h >= 0 && n < 0)
                            || (h <= 0 && n > 0) ) {
                            int d = s*s + t*t;
                            if( d < min ) {
                                min = d;
                            }
                        }
                    }
                }
                dist[j][i] = min;                
                // If min is too low then we're on a coastline,
                // so draw it black.
                if( min < 2 ) {
                    color[j][i] = 0xff000000; 
                }  
            }
        }
            
        // Setup the spawn placeholder
        double xSpawn = (spawn.x - xStart) / scale;
        // Rows are flipped like the map's: row 0 is the highest z
        double zSpawn = imageSize - 1 - (spawn.z - zStart) / scale;
        double spawnSizeSq = 9;
        byte[] img = new byte[imageSize*imageSize*4];
        int pos = 0;
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int c = color[j][i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Cubic falloff away from the shore. Example: margin 16 gives maxDistance of about
                // 22.6, and dist 64 gives 1 - 8/22.6 = 0.65, which cubed is about 0.27, so water
                // alpha is 25. At the cap, fade is 0.
                double fade = 1.0 - (Math.sqrt(dist[j][i]) / maxDistance);
                
                fade = fade * fade * fade; 

                // Pump up the color with foliage and special
                // Definitely a hack... but we're kinda abusing the vars here
                int h = elevation[j][i];
                int a;
                // An elevation of exactly 0 takes the land branch.
                if( h < 0 ) {
                    // Clamp water to 96 alpha
                    a = (int)(96 * fade);
                    // Keep a small minimum alpha so deep water
                    // isn't fully transparent
                    a = Math.max(10, a);
                } else {
                    // Pump it up for up-empahsis
                    fade = Math.min(1, fade + special[j][i] * 0.5);
                    // Land alpha uses fade plus half of special, capped at 1. Far from any shore,
                    // fade is 0, so only special keeps land visible.
                    a = (int)(225 * fade);
                }
                    
                // See if we are the spawn point
                double dx = j - xSpawn;
                double dz = i - zSpawn;
                double d = dx * dx + dz * dz; 
                // The spawn marker has a radius of 3 pixels. It blends linearly toward A, R, G, B
                // of 255, 255, 60, 0, and at d = 4.5 the mix is half and half. xSpawn is the pixel
                // column of the spawn and zSpawn its pixel row.
                if( d <= spawnSizeSq ) {
                    double alpha = 1.0 - d/spawnSizeSq;
                    
                    img[pos++] = (byte)mix(a, 255, alpha);
                    img[pos++] = (byte)mix(r, 255, alpha);
                    img[pos++] = (byte)mix(g, 60, alpha);
                    img[pos++] = (byte)mix(b, 0, alpha);
                } else {                   
                    img[pos++] = (byte)a;
                    img[pos++] = (byte)r;
                    img[pos++] = (byte)g;
                    img[pos++] = (byte)b;
                }
            }
        }
        return img;        
    }
    
    /**
     * Linear blend where mix 0 gives v1 and mix 1 gives v2. The result is truncated toward zero.
     */
    public static int mix( int v1, int v2, double mix ) {
        return (int)(v1 * (1.0-mix) + v2 * mix);
    }
}
