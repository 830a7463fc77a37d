/*
 * Checks WorldUtils' spawn search and map images against WorldFractal elevation for seed 42. The
 * first test confirms the spawn is on land with a long land ray. It then rebuilds the elevation
 * grid the map covers and sorts each inner pixel into coast, water or land. It also checks the
 * marker pixel and that the same seed gives the same spawn and the same image. The second test
 * checks that the older byte preview shades cells below and above water level differently.
 */
package zenratia.world;

import com.simsilica.mathd.Vec3d;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorldUtilsTest {

    @Test
    void spawnIsOnLandAndMarkedOnTheMap() {
        WorldFractal fractal = new WorldFractal(42);
        Vec3d spawn = WorldUtils.findSpawn(fractal);
        // The spawn is the centre of its cell, so 0.5 is taken off to get the point the elevation
        // was sampled at.
        double x = spawn.x - 0.5;
        double z = spawn.z - 0.5;
        assertTrue(spawn.y > 0, "on land: " + spawn);
        assertEquals(fractal.getEstimatedElevation(x, z), spawn.y);
        // The radial test keeps a point when at least one of 24 rays stays on land for 4096
        boolean landRay = false;
        // 24 directions 15 degrees apart are each sampled every 64 units out to 4096, and the
        // search stops at the first ray that is all land.
        for( int a = 0; a < 360 && !landRay; a += 15 ) {
            landRay = true;
            for( int d = 0; d <= 4096 && landRay; d += 64 ) {
                landRay = fractal.getEstimatedElevation(x + Math.cos(Math.toRadians(a)) * d,
                                                        z + Math.sin(Math.toRadians(a)) * d) >= 0;
            }
        }
        assertTrue(landRay);

        int size = 128;
        double scale = 128;
        // The spawn a quarter in from the west and south edges: its marker is a quarter in from
        // the left and bottom of the image, since row 0 is the highest z
        double xStart = spawn.x - size / 4 * scale;
        double zStart = spawn.z - size / 4 * scale;
        int xMark = size / 4;
        // The marker row is 127 - 32 = 95, because rows count down from the highest z.
        int zMark = size - 1 - size / 4;
        BufferedImage image = WorldUtils.createMapImage(fractal, spawn, size, xStart, zStart, size * scale);
        // Row 0 is the highest z; the coast test uses the elevation truncated to int as the map does
        double[][] e = new double[size][size];
        int[][] h = new int[size][size];
        for( int i = 0; i < size; i++ ) {
            for( int j = 0; j < size; j++ ) {
                // The grids are indexed [x column][row], and row i samples z = zStart + (127 - i)
                // * scale.
                e[j][i] = fractal.getEstimatedElevation(xStart + j * scale, zStart + (size - 1 - i) * scale);
                h[j][i] = (int)e[j][i];
            }
        }
        int water = 0;
        int coast = 0;
        // Edge pixels are skipped because the coast test needs all four neighbours.
        for( int i = 1; i < size - 1; i++ ) {
            for( int j = 1; j < size - 1; j++ ) {
                // The 49 pixels within 3 of the marker are left out here and are also taken off
                // the count limit below.
                if( Math.abs(i - zMark) <= 3 && Math.abs(j - xMark) <= 3 ) {
                    continue;
                }
                int argb = image.getRGB(j, i);
                boolean isCoast = false;
                for( int[] n : new int[][] { {j-1, i}, {j+1, i}, {j, i-1}, {j, i+1} } ) {
                    int o = h[n[0]][n[1]];
                    // A pixel is coast when its truncated height and a neighbour's lie on opposite
                    // sides of zero, with zero counting as either side.
                    isCoast |= (h[j][i] >= 0 && o < 0) || (h[j][i] <= 0 && o > 0);
                }
                if( isCoast ) {
                    coast++;
                    assertEquals(0, argb & 0xffffff, "coast at " + j + ", " + i);
                } else if( e[j][i] < 0 ) {
                    water++;
                    assertEquals(0x55, argb & 0xffffff, "water at " + j + ", " + i);
                    // Water is 0x000055, with an alpha from 10 to 96 unless its truncated height
                    // is 0.
                    assertTrue(h[j][i] == 0 || (argb >>> 24) >= 10 && (argb >>> 24) <= 96);
                } else {
                    int rgb = argb & 0xffffff;
                    assertTrue(rgb != 0 && rgb != 0x55, "land at " + j + ", " + i);
                }
            }
        }
        // Water and coast together must stay below the 126 * 126 - 49 pixels checked, so some land
        // shows.
        assertTrue(water > 0 && coast > 0 && water + coast < 126 * 126 - 49, "water:" + water + " coast:" + coast);
        // The marker pixel is opaque 0xffff3c00.
        assertEquals(0xffff3c00, image.getRGB(xMark, zMark));

        WorldFractal same = new WorldFractal(42);
        Vec3d spawn2 = WorldUtils.findSpawn(same);
        assertEquals(spawn, spawn2);
        BufferedImage image2 = WorldUtils.createMapImage(same, spawn2, size, xStart, zStart, size * scale);
        assertArrayEquals(image.getRGB(0, 0, size, size, null, 0, size), image2.getRGB(0, 0, size, size, null, 0, size));
    }

    @Test
    void oldPreviewShadesWaterBlue() {
        WorldFractal fractal = new WorldFractal(42);
        int size = 128;
        double scale = 128;
        // The preview is centred on the origin, 64 pixels of 128 units each way.
        double xStart = -size / 2 * scale;
        double zStart = -size / 2 * scale;
        byte[] img = WorldUtils.createPreviewOld(fractal, size, xStart, zStart, size * scale);
        // Faded cells below water level are blue (G byte 0), those above green (B byte 0)
        int water = 0;
        for( int i = 0; i < size; i++ ) {
            for( int j = 0; j < size; j++ ) {
                // Four bytes per pixel, row-major.
                int pos = (i * size + j) * 4;
                double e = fractal.getEstimatedElevation(xStart + j * scale, zStart + (size - 1 - i) * scale);
                // Pixels whose first byte is 0 or 0xff are not checked, and neither are elevations
                // within 1 of zero.
                if( img[pos] == 0 || img[pos] == (byte)0xff || Math.abs(e) < 1 ) {
                    continue;
                }
                if( e < 0 ) {
                    water++;
                }
                assertEquals(0, e < 0 ? img[pos + 2] : img[pos + 3], "at " + j + ", " + i + " e:" + e);
            }
        }
        assertTrue(water > 0);
    }
}
